package app.ui.theme;

/**
 * Tab icons and the selected-theme badge of the theme store.
 */
public final class DrawableIds {
    public static final int homeNormal = R.drawable.store_tab_wallpaper;
    public static final int homeSelected = R.drawable.store_tab_wallpaper;
    public static final int themeNormal = R.drawable.store_tab_theme;
    public static final int themeSelected = R.drawable.store_tab_theme;
    public static final int selectedBadge = R.drawable.store_selected_badge;
}
