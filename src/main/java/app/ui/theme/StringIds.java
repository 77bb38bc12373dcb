/*
 * Collects the string ids the theme store shows, under the names its code uses. Each constant is
 * only an R.string id, so one resource can stand behind more than one name.
 */
package app.ui.theme;

/**
 * Texts of the theme store.
 */
public final class StringIds {
    /**
     * The two tab labels of the store host.
     */
    public static final int tabHome = R.string.store_tab_wallpapers;
    public static final int tabTheme = R.string.store_tab_themes;
    public static final int storageUnavailable = R.string.store_storage_unavailable;
    public static final int onlineThemes = R.string.store_online_themes;
    public static final int installedThemes = R.string.store_installed_themes;
    public static final int onlineWallpapers = R.string.store_online_wallpapers;
    public static final int localWallpapers = R.string.store_local_wallpapers;
    /**
     * altFirstTab and altSecondTab reuse the online-wallpapers and installed-themes strings, so
     * editing those texts changes these tabs too.
     */
    public static final int altFirstTab = R.string.store_online_wallpapers;
    public static final int altSecondTab = R.string.store_installed_themes;
    public static final int exitNotice = R.string.store_exit_notice;
    public static final int download_theme_message = R.string.store_download_theme_message;
    public static final int download = R.string.store_download;
    /**
     * The platform's own cancel text, so it follows the system language without an app string.
     */
    public static final int cancel = android.R.string.cancel;
    public static final int apply_theme = R.string.store_apply_theme;
    public static final int apply_theme_message = R.string.store_apply_theme_message;
    public static final int theme_apply = R.string.store_theme_apply;
    public static final int theme_apply_message = R.string.store_theme_apply_message;
    public static final int theme_uninstall = R.string.store_theme_uninstall;
    public static final int theme_uninstall_confirm = R.string.store_theme_uninstall_confirm;
    public static final int bak = R.string.store_back;
    public static final int msg_data_progress = R.string.store_applying;
    public static final int imageLoadFailed = R.string.store_image_load_failed;
    public static final int setWallpaperFailed = R.string.store_set_wallpaper_failed;
    public static final int deleteThemeMessage = R.string.store_delete_theme_message;
    public static final int downloadFailed = R.string.store_download_failed;
}
