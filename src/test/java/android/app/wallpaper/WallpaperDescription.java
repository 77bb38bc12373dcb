package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18's ShadowWallpaperManager names this API 36 class in its methods, so
 * on the SDK 35 the tests run (android-all 15) WallpaperManager cannot load without it. Never
 * used.
 */
public final class WallpaperDescription {
}
