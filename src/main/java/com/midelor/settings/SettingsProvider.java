package com.midelor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.midelor.prefs.PrefHelper;

/**
 * The drawer's view of the launcher settings. It reads and writes the same "trebuchet_preferences"
 * file as com.soltalor.launcher.settings.SettingsProvider, through PrefHelper, because
 * AllAppsContainerView listens for changes on that file. The "CustomDefault" getters take the
 * default from a resource, read only while the key is unset.
 */
public final class SettingsProvider {

    private static final String PREFS_NAME = "trebuchet_preferences";

    public static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PrefHelper.getInstance(context).getBoolean(PREFS_NAME, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, int defaultResValue) {
        return getBooleanCustomDefault(context, key, defaultResValue);
    }

    public static boolean getBooleanCustomDefault(Context context, String key, int defaultResValue) {
        return getBoolean(context, key, context.getResources().getBoolean(defaultResValue));
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PrefHelper.getInstance(context).getInt(PREFS_NAME, key, defaultValue);
    }

    public static int getIntCustomDefault(Context context, String key, int defaultResValue) {
        return getInt(context, key, context.getResources().getInteger(defaultResValue));
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return PrefHelper.getInstance(context).getFloat(PREFS_NAME, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PrefHelper.getInstance(context).getString(PREFS_NAME, key, defaultValue);
    }

    public static String getStringCustomDefault(Context context, String key, int defaultResValue) {
        return getString(context, key, context.getResources().getString(defaultResValue));
    }

    public static String getDrawerStyle(Context context) {
        return getString(context, "ui_drawer_style", "vertical_compact");
    }

    /**
     * A SortMode value; 0 (the first mode, Title) until one is stored. AllAppsContainerView
     * reacts to changes of "ui_drawer_sort_mode".
     */
    public static int getSortMode(Context context) {
        return getInt(context, "ui_drawer_sort_mode", 0);
    }

    public static void setSortMode(Context context, int sortMode) {
        putInt(context, "ui_drawer_sort_mode", sortMode);
    }

    /**
     * Stores the colour band chosen in the drawer's colour-sort bar; 0 means no filter.
     */
    public static void putColorFilter(Context context, int colorFilter) {
        putInt(context, "ui_drawer_color_filter", colorFilter);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefHelper.getInstance(context).putBoolean(PREFS_NAME, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        PrefHelper.getInstance(context).putInt(PREFS_NAME, key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        PrefHelper.getInstance(context).putFloat(PREFS_NAME, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PrefHelper.getInstance(context).putString(PREFS_NAME, key, value);
    }
}
