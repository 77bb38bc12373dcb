package app.ui.theme;

/**
 * Colours of the theme store.
 */
public final class ResColors {
    public static final int tabSelected = R.color.store_tab_selected;
    public static final int iconBackground = R.color.store_icon_background;
}
