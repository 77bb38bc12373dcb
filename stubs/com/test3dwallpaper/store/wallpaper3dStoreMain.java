package com.test3dwallpaper.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.ThemeInfo;

/**
 * Stand-in for the 3D parallax wallpaper store module, which is absent here (its wallpapers come
 * from that module's own server and GL preview). It keeps the store's showing and loading flags,
 * has no wallpapers and store version 0, and cleaning empties nothing.
 */
public class wallpaper3dStoreMain {
    public static boolean isShowing;
    public static boolean isStoreLoading;

    public static List<ThemeInfo> getCachedWallpaperList(Context context) {
        return new ArrayList<>();
    }

    public static int getStoreVersion(Context context) {
        return 0;
    }

    public static void clearCache(Context context) {
    }
}
