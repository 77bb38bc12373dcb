/*
 * Reads and writes launcher settings stored under the "trebuchet_preferences" name. Reads go
 * straight to that SharedPreferences file and fall back either to a default the caller passes or
 * to a value looked up from a resource id. Writes are handed to PrefHelper with the same name. The
 * get* and put* methods only forward to the read* and set* ones, so either spelling gives the same
 * result. setDefaultPreferences seeds a fixed set of keys, and getTransitionStyleId turns a stored
 * transition name into an integer id.
 */
package com.soltalor.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.midelor.prefs.PrefHelper;

/**
 * Manages access to preferences.
 */
public final class SettingsProvider {

    /**
     * Every read in this class goes through here, so they all see the same file, and MODE_PRIVATE
     * keeps that file to this app's user id.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("trebuchet_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The resource default is resolved on every call, even when the key is already stored, so an
     * invalid resource id throws Resources.NotFoundException either way.
     */
    public static boolean getBooleanFromRes(Context context, String key, int defaultResValue) {
        return readBoolean(context, key, context.getResources().getBoolean(defaultResValue));
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Like the other typed reads, this throws ClassCastException if the key holds a value of
     * another type, such as an int written under the same key.
     */
    public static float readFloat(Context context, String key, float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static int getIntFromRes(Context context, String key, int defaultResValue) {
        return readInt(context, key, context.getResources().getInteger(defaultResValue));
    }

    public static int readInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long readLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getStringFromRes(Context context, String key, int defaultResValue) {
        return readString(context, key, context.getResources().getString(defaultResValue));
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * The getBoolean overloads choose by the default's type: a boolean default is used as it is,
     * while an int default is taken as a resource id and resolved through getBooleanFromRes.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return readBoolean(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, int defaultResValue) {
        return getBooleanFromRes(context, key, defaultResValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return readInt(context, key, defaultValue);
    }

    /**
     * The default is a colour resource, resolved only when the key has never been written.
     */
    public static int getColor(Context context, String key, int defaultColorRes) {
        // ContextCompat.getColor runs before the lookup on every call, so the colour resource is
        // resolved whether or not the key is stored; the stored value is a packed ARGB int.
        return readInt(context, key, ContextCompat.getColor(context, defaultColorRes));
    }

    public static String getString(Context context, String key, String defaultValue) {
        return readString(context, key, defaultValue);
    }

    public static String getString(Context context, String key, int defaultResValue) {
        return getStringFromRes(context, key, defaultResValue);
    }

    /**
     * Maps a stored transition name to its integer id by exact, case-sensitive match. Unknown
     * names and null fall back to 4097, the same id as "Standard"; for example "Wave" gives 4118
     * and "wave" gives 4097. equals is called on the literal, so a null value needs no check.
     */
    public static int getTransitionStyleId(String value){
        return "Standard".equals(value)?  4097
                :"Tablet".equals(value)?    4098
                :"ZoomIn".equals(value)?    4099
                :"ZoomOut".equals(value)?   4100
                :"RotateUp".equals(value)?  4101
                :"RotateDown".equals(value)?    4102
                :"CylinderIn".equals(value)?    4103
                :"CylinderOut".equals(value)?   4104
                :"CubeIn".equals(value)?    4105
                :"CubeOut".equals(value)?   4112
                :"Spin".equals(value)?  4113
                :"Flip".equals(value)?  4114
                :"Stack".equals(value)? 4115
                :"Accordian".equals(value)? 4116
                :"TouchWiz".equals(value)?  4117
                :"Wave".equals(value)?  4118
                :"InAndOut".equals(value)?  4119
                :"None".equals(value)?  4096
                :4097;
    }

    /**
     * Writes go through PrefHelper under the same file name that getPreferences reads, not through
     * a SharedPreferences editor from this class.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        PrefHelper.getInstance(context).putBoolean("trebuchet_preferences", key, value);
    }

    public static void setFloat(Context context, String key, float value) {
        PrefHelper.getInstance(context).putFloat("trebuchet_preferences", key, value);
    }

    public static void setInt(Context context, String key, int value) {
        PrefHelper.getInstance(context).putInt("trebuchet_preferences", key, value);
    }

    public static void setString(Context context, String key, String value) {
        PrefHelper.getInstance(context).putString("trebuchet_preferences", key, value);
    }

    /**
     * The put* methods only forward to set*, and there is no float variant among them, so float
     * writes use setFloat.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        setString(context, key, value);
    }

    /**
     * Overwrites the listed keys with fixed or resource-based defaults, whatever the user had
     * stored. Values put on the editor are written only at the final commit, while the PrefHelper
     * writes to the default file happen as each of those lines runs.
     */
    public static void setDefaultPreferences(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();

        editor.putBoolean("ui_homescreen_search", context.getResources().getBoolean(
                R.bool.k));
        editor.putBoolean("ui_homescreen_general_show_icon_labels", context.getResources().getBoolean(
                R.bool.m));
        editor.putBoolean("ui_homescreen_scrolling_wallpaper_scroll", context.getResources().getBoolean(
                R.bool.j));
        editor.putString("ui_desktop_folder_style", "android_style");

        editor.putInt("ui_drawer_background", context.getResources().getColor(R.color.h));
        // parseColor accepts the six-digit form and sets the alpha byte to 0xff.
        editor.putInt("drawer_scroller_background", Color.parseColor("#1976d2"));
        editor.putInt("ui_drawer_card_transparency", context.getResources().getInteger(R.integer.K));
        // The pref_* keys go to the default file, where SettingData reads them.
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefName(context), "pref_desktop_hide_notification_bar", false);
        editor.putBoolean("ui_desktop_lock_desktop", false);
        editor.putBoolean("ui_advanced_restore_default", true);
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefName(context), "pref_key_persistent", true);
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefName(context), "pref_more_missed_call_count", false);
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefName(context), "pref_more_unread_sms_count", false);
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefName(context), "pref_common_lock_hidden_app", false);

        editor.putFloat("ui_desktop_icon_scale",
                1.0f);
        editor.putFloat("ui_desktop_text_size", 1f);
        editor.putInt("ui_desktop_text_color_dark",
                ContextCompat.getColor(context, R.color.z));
        editor.putBoolean("ui_desktop_text_shadow", false);
        editor.putBoolean("ui_desktop_text_two_lines", false);
        // On tablets the row count and the grid layout come from resources; on other devices the
        // row count is fixed at 4. The column count is 4 in both cases.
        boolean isTablet = Utilities.isTablet(context);
        editor.putInt("ui_desktop_grid_row",
                isTablet ? context.getResources().getInteger(R.integer.h) : 4);
        editor.putInt("ui_desktop_grid_columns", 4);
        editor.putString("ui_desktop_grid_layout",
                isTablet ? context.getResources().getString(R.string.N)
                        : context.getResources().getString(R.string.M));
        editor.putString("ui_theme_screen_orientation", "0");

        editor.putString("ui_drawer_portrait_grid", context.getString(R.string.X));
        editor.putString("ui_drawer_landscape_grid", context.getString(R.string.W));

        editor.putString("ui_desktop_searchpage_style", context.getString(R.string.O));

        editor.putBoolean("ui_dock_background_enable", false);
        editor.putInt("ui_dock_background_shape", 2);
        editor.putInt("ui_dock_background_color", ContextCompat.getColor(context, R.color.k));
        editor.putInt("ui_dock_background_alpha", 80);
        editor.putBoolean("ui_dock_navigation_bar_enable", true);

        // commit writes to storage on the calling thread before it returns, unlike apply.
        editor.commit();
    }
}
