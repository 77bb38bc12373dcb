package com.midelor.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The drawer's view of the launcher settings. It hands every read and write to
 * com.soltalor.launcher.settings.SettingsProvider, so both work on the one "trebuchet_preferences"
 * file that AllAppsContainerView listens on. The "CustomDefault" getters take the default from a
 * resource, read only while the key is unset.
 */
public final class SettingsProvider {

    public static SharedPreferences getInstance(Context context) {
        return com.soltalor.launcher.settings.SettingsProvider.getPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return com.soltalor.launcher.settings.SettingsProvider.readBoolean(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, int defaultResValue) {
        return getBooleanCustomDefault(context, key, defaultResValue);
    }

    public static boolean getBooleanCustomDefault(Context context, String key, int defaultResValue) {
        return com.soltalor.launcher.settings.SettingsProvider.getBooleanFromRes(context, key, defaultResValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return com.soltalor.launcher.settings.SettingsProvider.readInt(context, key, defaultValue);
    }

    public static int getIntCustomDefault(Context context, String key, int defaultResValue) {
        return com.soltalor.launcher.settings.SettingsProvider.getIntFromRes(context, key, defaultResValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return com.soltalor.launcher.settings.SettingsProvider.readFloat(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return com.soltalor.launcher.settings.SettingsProvider.readString(context, key, defaultValue);
    }

    public static String getStringCustomDefault(Context context, String key, int defaultResValue) {
        return com.soltalor.launcher.settings.SettingsProvider.getStringFromRes(context, key, defaultResValue);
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
        com.soltalor.launcher.settings.SettingsProvider.setBoolean(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        com.soltalor.launcher.settings.SettingsProvider.setInt(context, key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        com.soltalor.launcher.settings.SettingsProvider.setFloat(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        com.soltalor.launcher.settings.SettingsProvider.setString(context, key, value);
    }
}
