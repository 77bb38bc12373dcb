package com.midelor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes a named preference file. getPrefName is the default file that
 * PreferenceManager.getDefaultSharedPreferences opens, which SettingData reads; the launcher's
 * "ui_*" settings live in "trebuchet_preferences" and are passed by name.
 */
public class PrefHelper {

    private final Context context;

    private PrefHelper(Context context) {
        this.context = context;
    }

    /**
     * Holds no state beyond the context, so a fresh helper is as good as a shared one and never
     * outlives the application it reads for.
     */
    public static PrefHelper getInstance(Context context) {
        return new PrefHelper(context);
    }

    /**
     * The name PreferenceManager gives the default file: the package name plus "_preferences".
     */
    public static String getPrefName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static String getPrefsName(Context context) {
        return getPrefName(context);
    }

    private SharedPreferences getPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public boolean getBoolean(String name, String key, boolean defaultValue) {
        return getBoolean(name, Context.MODE_PRIVATE, key, defaultValue);
    }

    public boolean getBoolean(String name, int mode, String key, boolean defaultValue) {
        return getPreferences(name, mode).getBoolean(key, defaultValue);
    }

    public int getInt(String name, String key, int defaultValue) {
        return getInt(name, Context.MODE_PRIVATE, key, defaultValue);
    }

    public int getInt(String name, int mode, String key, int defaultValue) {
        return getPreferences(name, mode).getInt(key, defaultValue);
    }

    public float getFloat(String name, String key, float defaultValue) {
        return getPreferences(name, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public String getString(String name, String key, String defaultValue) {
        return getPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void putBoolean(String name, String key, boolean value) {
        getPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public void putInt(String name, String key, int value) {
        getPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public void saveInt(String name, String key, int value) {
        putInt(name, key, value);
    }

    public void putFloat(String name, String key, float value) {
        getPreferences(name, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    public void putLong(String name, String key, long value) {
        getPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public void putString(String name, String key, String value) {
        getPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
