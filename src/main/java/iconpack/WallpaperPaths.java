package iconpack;

/**
 * Where the store keeps wallpapers; KKStoreTabHostActivity sets it from its storage root.
 */
public abstract class WallpaperPaths {
    public static String wallpaperPath;
}
