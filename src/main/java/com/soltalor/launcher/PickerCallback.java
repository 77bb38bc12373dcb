package com.soltalor.launcher;

/**
 * A receiver of the legacy wallpaper screen's picks (WallpaperTabActivity.sharedCallback).
 */
public interface PickerCallback {
}
