package com.midelor.util;

import android.view.View;

/** Views drawn over the wallpaper follow a wallpaper change. */
public final class WallpaperViewUtils {
    private WallpaperViewUtils() {
    }

    /** The wallpaper changed: view and what it holds are drawn again. */
    public static void update(View view) {
        view.invalidate();
    }
}
