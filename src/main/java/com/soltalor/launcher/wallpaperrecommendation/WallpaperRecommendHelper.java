/*
 * Static helpers that store lists of bundled wallpaper asset paths in the default
 * SharedPreferences through WallpaperUrlStore, each method gated by a build flag. All four theme
 * methods write under the same "picPreURL" key. hasPreloadedPictures checks an int stored under
 * "picPreURL_size" to tell whether any list is present.
 */
package com.soltalor.launcher.wallpaperrecommendation;

import android.content.Context;
import android.preference.PreferenceManager;

import com.soltalor.launcher.Utilities;

import java.util.ArrayList;

import prefs.WallpaperUrlStore;

public class WallpaperRecommendHelper {
    /**
     * Delegates setup of the URL store to WallpaperUrlStore with the given context.
     */
    public static void initRecommendations(Context context) {
        WallpaperUrlStore.init(context);
    }

    public static boolean hasPreloadedPictures(Context context) {
        // A missing entry reads as 0, so this returns false until a size above zero is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("picPreURL_size", 0) > 0;
    }

    public static void cacheHydrangeaWallpapers(Context context) {
        // When the flag is false nothing is written and stored preferences stay unchanged.
        if (Utilities.HAS_BUILT_IN_WALLPAPERS) {
            ArrayList<String> addingStrings = new ArrayList<String>();
            // Each list starts with the bare "data" entry, the directory that every following path
            // sits in.
            addingStrings.add("data");
            addingStrings.add("data/wallpaper_hydrangea_01_0.1_0.1.png");
            addingStrings.add("data/wallpaper_hydrangea_02_0.3_0.3.png");
            addingStrings.add("data/wallpaper_hydrangea_03_0.4_0.4.png");
            addingStrings.add("data/wallpaper_hydrangea_04_0.3_0.3.png");
            addingStrings.add("data/wallpaper_hydrangea_05_0.2_0.2.png");
            addingStrings.add("data/wallpaper_hydrangea_06_0.3_0.3.png");
            addingStrings.add("data/wallpaper_hydrangea_07_0.4_0.4.png");
            addingStrings.add("data/wallpaper_hydrangea_08_0.4_0.4.png");
            addingStrings.add("data/wallpaper_hydrangea_09_0.3_0.3.png");
            WallpaperUrlStore.saveStringList(addingStrings, PreferenceManager.getDefaultSharedPreferences(context), "picPreURL");
        }
    }

    /**
     * Six sakura paths after the "data" entry, written under the same key as the other themes.
     */
    public static void cacheSakuraWallpapers(Context context) {
        if (Utilities.HAS_BUILT_IN_WALLPAPERS) {
            ArrayList<String> addingStrings = new ArrayList<String>();
            addingStrings.add("data");
            addingStrings.add("data/wallpaper_sakura_01_0_0.png");
            addingStrings.add("data/wallpaper_sakura_02_0.3_0.3.png");
            addingStrings.add("data/wallpaper_sakura_03_0.3_0.3.png");
            addingStrings.add("data/wallpaper_sakura_04_0.5_0.5.png");
            addingStrings.add("data/wallpaper_sakura_05_0.7_0.7.png");
            addingStrings.add("data/wallpaper_sakura_06_0.8_0.8.png");
            WallpaperUrlStore.saveStringList(addingStrings, PreferenceManager.getDefaultSharedPreferences(context), "picPreURL");
        }
    }

    /**
     * Twelve sunlit-white paths after the "data" entry; some suffixes are negative and are kept as
     * written.
     */
    public static void cacheSunlitWhiteWallpapers(Context context) {
        if (Utilities.HAS_BUILT_IN_WALLPAPERS) {
            ArrayList<String> addingStrings = new ArrayList<String>();
            addingStrings.add("data");
            addingStrings.add("data/wallpaper_sunlit_white_01_-0.2_-0.2.png");
            addingStrings.add("data/wallpaper_sunlit_white_02_-0.2_-0.2.png");
            addingStrings.add("data/wallpaper_sunlit_white_03_-0.1_-0.1.png");
            addingStrings.add("data/wallpaper_sunlit_white_04_0_0.png");
            addingStrings.add("data/wallpaper_sunlit_white_05_0.2_0.2.png");
            addingStrings.add("data/wallpaper_sunlit_white_06_0.3_0.3.png");
            addingStrings.add("data/wallpaper_sunlit_white_07_0.4_0.4.png");
            addingStrings.add("data/wallpaper_sunlit_white_08_0.5_0.5.png");
            addingStrings.add("data/wallpaper_sunlit_white_09_0.5_0.5.png");
            addingStrings.add("data/wallpaper_sunlit_white_10_0.6_0.6.png");
            addingStrings.add("data/wallpaper_sunlit_white_11_0.7_0.7.png");
            addingStrings.add("data/wallpaper_sunlit_white_12_0.8_0.8.png");
            WallpaperUrlStore.saveStringList(addingStrings, PreferenceManager.getDefaultSharedPreferences(context), "picPreURL");
        }
    }

    public static void cacheFlowerBirdWallpapers(Context context) {
        // Gated by its own flag rather than HAS_BUILT_IN_WALLPAPERS, so this list can be written
        // while the other themes are off.
        if (Utilities.HAS_FLOWER_BIRD_WALLPAPERS) {
            ArrayList<String> addingStrings = new ArrayList<String>();
            addingStrings.add("data");
            // These asset names contain spaces, and the paths must match the bundled files
            // exactly.
            addingStrings.add("data/wallpaper_Flower and bird_01_0.3_0.3.png");
            addingStrings.add("data/wallpaper_Flower and bird_02_0.8_0.8.png");

            WallpaperUrlStore.saveStringList(addingStrings, PreferenceManager.getDefaultSharedPreferences(context), "picPreURL");
        }
    }

}
