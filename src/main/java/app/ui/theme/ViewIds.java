/*
 * Maps the view names of the store screens to R.id values: the tab host, the theme lists, the
 * parts of a theme item and the wallpaper cropper's controls. The ids must exist in the layouts
 * these screens inflate, because findViewById returns null for an id the inflated layout lacks.
 */
package app.ui.theme;

/**
 * View ids of the theme store screens. tabHome and tabTheme are the ids MyStoreTabHostActivity
 * maps to pages 0 and 1 (R.id.W4, R.id.M5).
 */
public final class ViewIds {
    public static final int viewPager = R.id.store_view_pager;
    public static final int tabGroup = R.id.store_tab_group;
    public static final int tabHome = R.id.W4;
    public static final int tabTheme = R.id.M5;
    public static final int tabIconContainer = R.id.store_tab_icons;
    public static final int iconHome = R.id.store_icon_home;
    public static final int iconTheme = R.id.store_icon_theme;
    public static final int tabBar = R.id.store_tab_bar;
    public static final int overlay = R.id.store_overlay;
    public static final int theme_recycler_view = R.id.theme_recycler_view;
    public static final int theme_installed_recycler = R.id.theme_installed_recycler;
    /**
     * Parts of one theme item row: title, preview image, selected badge and the primeTag marker.
     */
    public static final int title = R.id.theme_item_title;
    public static final int preview = R.id.theme_item_preview;
    public static final int badge = R.id.theme_item_badge;
    public static final int primeTag = R.id.theme_item_prime;
    public static final int toolbar = R.id.cropper_toolbar;
    public static final int cropImageView = R.id.cropper_image;
    /**
     * The ratio group and its three buttons belong to the cropper screen, together with the image,
     * progress and apply ids around them.
     */
    public static final int radioGroup = R.id.cropper_ratio_group;
    public static final int radioScreen = R.id.cropper_ratio_screen;
    public static final int radioPortrait = R.id.cropper_ratio_portrait;
    public static final int radioWide = R.id.cropper_ratio_wide;
    public static final int progressView = R.id.cropper_progress;
    public static final int applyButton = R.id.cropper_apply;
}
