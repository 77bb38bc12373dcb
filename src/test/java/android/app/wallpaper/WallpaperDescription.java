package android.app.wallpaper;

/**
 * Test-only: Robolectric's ShadowWallpaperManager names this API 36 class in its methods, and the
 * SDK 35 android-all jar lacks it, so WallpaperManager cannot load in tests without it.
 */
public final class WallpaperDescription {
}
