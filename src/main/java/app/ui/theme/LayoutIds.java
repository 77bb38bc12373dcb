/*
 * Gathers the layout ids the store screens inflate, under the store's own names. Each constant
 * only copies an R.layout id, so renaming a layout means updating it here.
 */
package app.ui.theme;

/**
 * Layouts of the theme store. tabButton is the store tab button MyStoreTabHostActivity also
 * inflates as R.layout.s1.
 */
public final class LayoutIds {
    public static final int activityTabHost = R.layout.store_tab_host;
    public static final int tabButton = R.layout.s1;
    public static final int tabFragment = R.layout.store_tab_fragment;
    public static final int theme_online_view = R.layout.theme_online_view;
    public static final int theme_installed_view = R.layout.theme_installed_view;
    /**
     * themeInstalledView and theme_installed_view are different layouts despite their similar
     * names.
     */
    public static final int themeInstalledView = R.layout.theme_install_tab_view;
    public static final int onlineItem = R.layout.theme_online_item;
    public static final int installedItem = R.layout.theme_installed_item;
    public static final int activityWallpaperCropper = R.layout.wallpaper_cropper_activity;
    public static final int themePreview = R.layout.theme_preview;
    public static final int themeItem = R.layout.theme_item;
}
