package util;

/**
 * The store's wallpaper folder as the legacy wallpaper screen names it (the same folder as
 * iconpack.WallpaperPaths.wallpaperPath); KKStoreTabHostActivity sets it from its storage root.
 */
public abstract class WallpaperFolders {
    public static String rawContentFolderPath;
}
