/*
 * Reads and writes the launcher's user settings as static helpers, one getter and often one setter
 * per preference key. Getters read the default SharedPreferences and return a fixed value, a
 * resource value or a second preference when a key is absent. Setters go through PrefHelper under
 * the store name from PrefHelper.getPrefsName, so a getter sees a setter's value only when that
 * name resolves to the same store the getter reads. Many numeric choices (gestures, dock icons,
 * drawer icon position) are kept as strings and parsed with Integer.parseInt on every read.
 * resetPreferences writes a fixed set of defaults back into several stores and then asks
 * LauncherProvider to reset its data.
 */
package com.soltalor.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.soltalor.launcher.FolderIcon;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.LauncherProvider;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.midelor.notify.badge.setting.NotifyPref;
import com.midelor.prefs.PrefHelper;
import com.midelor.theme.ThemeUtil;

public class SettingData {

    /**
     * Built once, when the class is initialised, from LauncherApplication.externalFilesPath, so a
     * later change to that path is not reflected here; it is public and not final, so any caller
     * can replace it.
     */
    public static String themePlayPath = LauncherApplication.externalFilesPath + "/.ThemePlay/";
    /**
     * Fallback for the gesture "_string" keys in getCountComponent, so an unset gesture string
     * comes back as null rather than an empty string.
     */
    private static final String noDefault = null;
    private static final int[] defaultGridSize = {4, 4};

    /**
     * Uses PrefHelper.saveInt rather than putInt, unlike the other int setters here; the getter
     * below reads the same key and falls back to 2 when it is absent.
     */
    public static void setTryAgainDialogNumbers(Context context, int count) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.saveInt(PrefHelper.getPrefsName(context), "pref_show_try_again_dialog_numbers", count);
    }

    public static int getTryAgainDialogNumbers(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_show_try_again_dialog_numbers", 2);
    }

    /**
     * 设置壁纸 ID
     */
    public static void setWallpaperId(Context context, int wallpaperId) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putInt(PrefHelper.getPrefsName(context), "pref_wallpaper_id", wallpaperId);
    }

    /**
     * Returns -1 when no wallpaper id has been stored, so callers can tell "never set" apart from
     * any real id.
     */
    public static int getWallpaperIdPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_wallpaper_id", -1);
    }

    public static void setShortcutIntent(Context context, String name, String intentUri) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), name + "_shortcut_intent", intentUri);
    }

    /**
     * The key is the caller's name plus "_shortcut_intent". When it is absent the fallback is the
     * URI of an Intent that targets the Launcher activity, so an unknown name still gives a URI
     * that opens the launcher.
     */
    public static String getShortcutIntent(Context context, String name) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(name + "_shortcut_intent", new Intent(context, Launcher.class).toURI());
    }

    /**
     * Stored as a string and parsed on each read, so a non-numeric stored value makes
     * Integer.parseInt throw. The fallback string is "4" when Utilities.useAltDrawerIconPosition
     * is set and "2" otherwise.
     */
    public static int getAppDrawerIconPosition(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_app_drawer_icon_position", "" + (Utilities.useAltDrawerIconPosition ? 4 : 2)));
    }

    /**
     * Writes the int as its decimal string, which keeps the value in the form
     * getAppDrawerIconPosition parses.
     */
    public static void setAppDrawerIconPosition(Context context, int position) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_app_drawer_icon_position", "" + position);
    }

    public static boolean isNotificationBadgeEnabled(Context context) {
        return NotifyPref.isBadgeEnabled(context);
    }

    public static String getBadgeApp(Context context) {
        return NotifyPref.getShowBadgeApp(context);
    }

    public static void setShowBadgeApp(Context context, String apps) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_show_badge_app", apps);
    }

    public static String getHideApps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_hide_apps", "");
    }

    /**
     * Stores the list first, then passes the same string to LauncherModel.updateHiddenApps so the
     * model is updated without waiting for the preference to be read again.
     */
    public static void setHideApps(Context context, String apps) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_hide_apps", apps);
        LauncherModel.updateHiddenApps(context, apps);
    }

    public static String getPrivateFolderApps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_common_enable_private_folder_apps", "");
    }

    /**
     * Follows the same order as setHideApps: persist, then hand the same string to
     * LauncherModel.updateHiddenApps.
     */
    public static void setPrivateFolderApps(Context context, String apps) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_common_enable_private_folder_apps", apps);
        LauncherModel.updateHiddenApps(context, apps);
    }

    /**
     * Falls back to a second int preference whose key is this key with "pref_default_size"
     * appended; if that is absent too, getIntPref gives 0. Example: neither key set returns 0,
     * only the second set to 5 returns 5.
     */
    public static int getDrawerGridRowSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_drawer_grid_row_size", getIntPref(context, "pref_drawer_grid_row_sizepref_default_size"));
    }

    /**
     * The key is spelled "cloumn" here and in its fallback key, and it has to stay spelled that
     * way to match what is already stored. The fallback chain works as in getDrawerGridRowSize.
     */
    public static int getDrawerGridColumnSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_drawer_grid_cloumn_size", getIntPref(context, "pref_drawer_grid_cloumn_sizepref_default_size"));
    }

    /**
     * Landscape row count, with the same two-step fallback through a "...pref_default_size" key
     * and then 0.
     */
    public static int getDrawerLandscapeRowSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_drawer_landscape_grid_row_size", getIntPref(context, "pref_drawer_landscape_grid_row_sizepref_default_size"));
    }

    /**
     * Landscape column count; keeps the "cloumn" spelling and the same fallback chain as the other
     * drawer sizes.
     */
    public static int getDrawerLandscapeColumnSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_drawer_landscape_grid_cloumn_size", getIntPref(context, "pref_drawer_landscape_grid_cloumn_sizepref_default_size"));
    }

    /**
     * Unlike the drawer sizes, the desktop grid has no secondary key and returns -1 when unset.
     */
    public static int getGridRowSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_desktop_grid_row_size", -1);
    }

    /**
     * Returns -1 when unset; the key keeps the "cloumn" spelling.
     */
    public static int getGridColumnSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_desktop_grid_cloumn_size", -1);
    }

    /**
     * The fallback comes from the boolean resource R.bool.default_already_apps_classify, so it can
     * differ between resource configurations.
     */
    public static boolean isAlreadyAppsClassifiedPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_already_apps_classify", context.getResources().getBoolean(R.bool.default_already_apps_classify));
    }

    public static void setAlreadyAppsClassified(Context context, boolean classified) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_already_apps_classify", classified);
    }

    public static float getIconScalePref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_icon_scale", 1.0f);
    }

    public static void setIconScale(Context context, float scale) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putFloat(PrefHelper.getPrefsName(context), "pref_icon_scale", scale);
    }

    public static String getUnlockPattern(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_common_change_unlock_pattern", "");
    }

    /**
     * Falls back to the same package string that resetPreferences passes to
     * ThemeUtil.setThemePackageName.
     */
    public static String getThemePackageName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_package_name", "com.soltalor.launcherandroidL");
    }

    public static String getSelectedApplication(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_common_select_application", "");
    }

    public static boolean isAppLockEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_common_enable_app_lock", false);
    }

    /**
     * The side bar is on by default: absent key returns true.
     */
    public static boolean isSideBarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_enable_side_bar", true);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_fingerprint_enable", false);
    }

    public static int getOpenLauncherCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("open_launcher_count", 0);
    }

    /**
     * Any exception while reading or parsing the stored string, such as non-numeric text, falls
     * back to the integer resource R.integer.default_dock_icons. Building a string from that int
     * and parsing it back yields the same int.
     */
    public static int getDockIcons(Context context) {
        try {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dock_icons", "" + context.getResources().getInteger(R.integer.default_dock_icons)));
        } catch (Exception unused) {
            return Integer.parseInt("" + context.getResources().getInteger(R.integer.default_dock_icons));
        }
    }

    /**
     * Stored as a decimal string so getDockIcons can parse it back.
     */
    public static void setDockIcons(Context context, int count) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_dock_icons", "" + count);
    }

    public static int getDesktopDoubleTapGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_desktop_double_tap", "0"));
    }

    public static int getLongPressMenuButtonGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_long_press_menu_button", "0"));
    }

    /**
     * Swipe up falls back to "4", one of the two gesture keys with a non-zero fallback besides
     * swipe down and two fingers up.
     */
    public static int getSwipeUpGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_swipe_up", "4"));
    }

    public static int getPinchInGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_pinch_in", "0"));
    }

    public static int getPinchOutGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_pinch_out", "0"));
    }

    /**
     * Swipe down falls back to "1", the same value resetPreferences writes.
     */
    public static int getSwipeDownGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_swipe_down", "1"));
    }

    /**
     * The fallback here is "16", but resetPreferences writes "0" for this key, so after a reset
     * this returns 0 rather than 16.
     */
    public static int getTwoFingersUpGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_up", "16"));
    }

    public static int getTwoFingersDownGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_down", "0"));
    }

    public static int getTwoFingersRotateCcwGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_rotate_ccw", "0"));
    }

    public static int getTwoFingersRotateCwGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_rotate_cw", "0"));
    }

    /**
     * True when either swipe direction has a non-zero action. Both getters run, so a parse error
     * in either one propagates.
     */
    public static boolean hasSwipeGesture(Context context) {
        boolean swipeDown = getSwipeDownGesture(context) != 0;
        boolean swipeUp = getSwipeUpGesture(context) != 0;
        return swipeDown || swipeUp;
    }

    /**
     * True when either two-finger vertical swipe has a non-zero action; with no stored keys this
     * is true because the two-fingers-up fallback is 16.
     */
    public static boolean hasTwoFingerGesture(Context context) {
        boolean twoFingersUp = getTwoFingersUpGesture(context) != 0;
        boolean twoFingersDown = getTwoFingersDownGesture(context) != 0;
        return twoFingersUp || twoFingersDown;
    }

    /**
     * Both rotation getters are read, so a parse failure in either one surfaces as an exception.
     */
    public static boolean hasRotateGesture(Context context) {
        boolean rotateCcw = getTwoFingersRotateCcwGesture(context) != 0;
        return getTwoFingersRotateCwGesture(context) != 0 || rotateCcw;
    }

    /**
     * True when pinch in or pinch out is non-zero; with both unset both fall back to "0" and this
     * returns false.
     */
    public static boolean hasPinchGesture(Context context) {
        boolean pinchIn = getPinchInGesture(context) != 0;
        boolean pinchOut = getPinchOutGesture(context) != 0;
        return pinchIn || pinchOut;
    }

    public static boolean isNotificationBarHidden(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_hide_notification_bar", false);
    }

    public static void setHideNotificationBar(Context context, boolean hidden) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_desktop_hide_notification_bar", hidden);
    }

    public static void setSelectedApplication(Context context, String application) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_common_select_application", application);
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_fingerprint_enable", enabled);
    }

    public static boolean isMissedCallCountEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_missed_call_count", false);
    }

    public static boolean isUnreadSmsCountEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_sms_count", false);
    }

    /**
     * Three count keys fall back to "package;activity;" strings, the ten gesture "_string" keys
     * fall back to null, and any other key returns null without reading. The key must not be null,
     * since key.equals is called on it.
     */
    public static String getCountComponent(Context context, String key) {
        if (key.equals("pref_more_missed_call_count_string")) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_more_missed_call_count_string", "com.android.contacts;com.android.contacts.activities.DialtactsActivity;");
        } else if (key.equals("pref_more_unread_sms_count_string")) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_more_unread_sms_count_string", "com.android.mms;com.android.mms.ui.ConversationList;");
        } else if (key.equals("pref_more_unread_gmail_count_string")) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_more_unread_gmail_count_string", "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail;");
        } else if (key.equals("pref_guesture_swipe_down_string") || key.equals("pref_guesture_swipe_up_string") || key.equals("pref_guesture_pinch_in_string") || key.equals("pref_guesture_pinch_out_string") || key.equals("pref_guesture_desktop_double_tap_string") || key.equals("pref_guesture_long_press_menu_button_string") || key.equals("pref_guesture_two_fingers_up_string") || key.equals("pref_guesture_two_fingers_down_string") || key.equals("pref_guesture_two_fingers_rotate_ccw_string") || key.equals("pref_guesture_two_fingers_rotate_cw_string")) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, noDefault);
        } else {
            return null;
        }
    }

    /**
     * Writes only for keys getCountComponent recognises; any other key is ignored and nothing is
     * stored. The key must not be null.
     */
    public static void setCountString(Context context, String value, String key) {
        PrefHelper helper = PrefHelper.getInstance(context);
        String prefsName = PrefHelper.getPrefsName(context);
        if (key.equals("pref_more_missed_call_count_string")) {
            helper.putString(prefsName, "pref_more_missed_call_count_string", value);
        } else if (key.equals("pref_more_unread_sms_count_string")) {
            helper.putString(prefsName, "pref_more_unread_sms_count_string", value);
        } else if (key.equals("pref_more_unread_gmail_count_string")) {
            helper.putString(prefsName, "pref_more_unread_gmail_count_string", value);
        } else if (key.equals("pref_guesture_swipe_down_string") || key.equals("pref_guesture_swipe_up_string") || key.equals("pref_guesture_pinch_in_string") || key.equals("pref_guesture_pinch_out_string") || key.equals("pref_guesture_desktop_double_tap_string") || key.equals("pref_guesture_long_press_menu_button_string") || key.equals("pref_guesture_two_fingers_up_string") || key.equals("pref_guesture_two_fingers_down_string") || key.equals("pref_guesture_two_fingers_rotate_ccw_string") || key.equals("pref_guesture_two_fingers_rotate_cw_string")) {
            helper.putString(prefsName, key, value);
        }
    }

    public static void setMissedCallCountEnabled(Context context, boolean enabled) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_more_missed_call_count", enabled);
    }

    public static void setGmailCountEnabled(Context context, boolean enabled) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_more_unread_gmail_count", enabled);
    }

    public static void setUnreadSmsCountEnabled(Context context, boolean enabled) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_more_unread_sms_count", enabled);
    }

    /**
     * The matching getter falls back to true, so a flow counts as "first" until this is called
     * with false.
     */
    public static void setFirstEnablePermission(Context context, boolean first) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_first_enable_permission", first);
    }

    public static boolean isFirstEnablePermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_enable_permission", true);
    }

    public static void setFirstRequestPermission(Context context, boolean first) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putBoolean(PrefHelper.getPrefsName(context), "pref_first_request_permission", first);
    }

    public static boolean isFirstRequestPermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_request_permission", true);
    }

    public static float getDockIconSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_dock_icon_size", 1.0f);
    }

    public static boolean isDockLabelEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dock_label", context.getResources().getBoolean(R.bool.default_dock_label));
    }

    /**
     * Reads through SettingsProvider.readFloat under "ui_desktop_icon_scale", a different key from
     * "pref_desktop_icon_scale" that resetPreferences writes.
     */
    public static float getDesktopIconScale(Context context) {
        return SettingsProvider.readFloat(context, "ui_desktop_icon_scale", 1.0f);
    }

    /**
     * Always returns 1.0f; the context is not used.
     */
    public static float getDefaultScale(Context context) {
        return 1.0f;
    }

    public static void setUnlockPattern(Context context, String pattern) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), "pref_common_change_unlock_pattern", pattern);
    }

    /**
     * Widget padding is kept as a string and parsed, so a non-numeric value makes Integer.parseInt
     * throw.
     */
    public static int getWidgetPadding(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_desktop_widget_padding", "0"));
    }

    /**
     * Returns 0 for an absent key; the drawer size getters rely on this as their last fallback.
     */
    public static int getIntPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Performs the same write as setStringPref, storing the string under the caller's key.
     */
    public static void setPrefValue(Context context, String key, String value) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), key, value);
    }

    public static void setStringPref(Context context, String key, String value) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putString(PrefHelper.getPrefsName(context), key, value);
    }

    /**
     * The fallback is a five-field string separated by semicolons, in the same form setSelectFont
     * is expected to store.
     */
    public static String getSelectFontPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_select_font", "DEFAULT;NORMAL;system;null;null;");
    }

    public static void setSelectFont(Context context, String font) {
        PrefHelper.getInstance(context).putString(PrefHelper.getPrefsName(context), "pref_theme_select_font", font);
    }

    public static boolean isFontShadowsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_theme_enable_font_shadows", false);
    }

    public static void setFontShadows(Context context, boolean enabled) {
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefsName(context), "pref_theme_enable_font_shadows", enabled);
    }

    /**
     * setAllIconFont stores whatever string it is given, so only numeric strings can be read back
     * here without Integer.parseInt throwing.
     */
    public static int getAllIconFontIndex(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_all_icon_font", "0"));
    }

    public static void setAllIconFont(Context context, String font) {
        PrefHelper.getInstance(context).putString(PrefHelper.getPrefsName(context), "pref_theme_all_icon_font", font);
    }

    /**
     * The fallback is the string resource R.string.default_folder_preview_background, parsed as an
     * int, so that resource has to hold a number.
     */
    public static int getFolderPreviewBackground(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_folder_preview_background", context.getResources().getString(R.string.default_folder_preview_background)));
    }

    /**
     * Returns FolderIcon.translucentWhiteColor each time; no preference is read.
     */
    public static int getFolderPreviewColor(Context context) {
        return FolderIcon.translucentWhiteColor;
    }

    /**
     * Maps the stored style name to an index from 0 to 6. Unknown names, and null, return 0, the
     * same as "stack". Example: "grid2x3" gives 3, "clip" gives 6.
     */
    public static int getFolderPreviewStyleIndex(Context context) {
        String folderPreviewStyle = getFolderPreviewStyle(context);
        if ("stack".equals(folderPreviewStyle)) {
            return 0;
        } else if ("fan".equals(folderPreviewStyle)) {
            return 1;
        } else if ("grid2".equals(folderPreviewStyle)) {
            return 2;
        } else if ("grid2x3".equals(folderPreviewStyle)) {
            return 3;
        } else if ("grid3".equals(folderPreviewStyle)) {
            return 4;
        } else if ("line".equals(folderPreviewStyle)) {
            return 5;
        } else if ("clip".equals(folderPreviewStyle)) {
            return 6;
        }
        return 0;
    }

    /**
     * The fallback is the string resource R.string.default_folder_preview_style;
     * getFolderPreviewStyleIndex turns this name into its index.
     */
    public static String getFolderPreviewStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_folder_preview_style", context.getResources().getString(R.string.default_folder_preview_style));
    }

    public static String getFolderCover(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_folder_make_cover_key", "");
    }

    /**
     * Reads the current count with getOpenLauncherCount and writes it plus one, so a count of 5
     * becomes 6. The read and the write are separate steps.
     */
    public static void incrementLauncherOpenCount(Context context) {
        PrefHelper helper = PrefHelper.getInstance(context);
        helper.putInt(PrefHelper.getPrefsName(context), "open_launcher_count", getOpenLauncherCount(context) + 1);
    }

    /**
     * Writes to the "trebuchet_preferences" file, not the default store, setting drawer labels,
     * search, recents and scroller on and fixing the drawer style, menu style, text scale and
     * colour.
     */
    private static void resetUiDrawerPrefs(Context context) {
        // commit() writes synchronously, so these values are saved before resetPreferences moves
        // on.
        SharedPreferences.Editor edit = context.getSharedPreferences("trebuchet_preferences", Context.MODE_PRIVATE).edit();
        edit.putBoolean("ui_drawer_show_icon_labels", true);
        edit.putBoolean("ui_drawer_search", true);
        edit.putBoolean("ui_drawer_recent", true);
        edit.putBoolean("ui_scroller", true);
        edit.putString("ui_drawer_style", "vertical_compact");
        edit.putString("ui_drawer_menu_style", "top_right_menu");
        edit.putFloat("ui_drawer_text_size", 1.0f);
        edit.putString("ui_drawer_color", "#1A000000");
        edit.commit();
    }

    /**
     * Order: drawer prefs in their own file, then SettingsProvider.setDefaultPreferences, then
     * lock, theme and gesture keys in the default store, then LauncherProvider.resetData.
     */
    public static void resetPreferences(Context context) {
        resetUiDrawerPrefs(context);
        SettingsProvider.setDefaultPreferences(context);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("pref_common_change_unlock_pattern", "");
        edit.putString("pref_common_select_application", "");
        edit.putBoolean("pref_common_enable_app_lock", false);
        edit.putBoolean("pref_common_enable_private_folder", false);
        edit.putBoolean("pref_common_lock_hidden_app", false);
        edit.putBoolean("pref_desktop_lock_desktop", false);
        // The ThemeUtil calls take effect on their own and are not part of the editor, so they are
        // applied even though the editor is committed only later.
        ThemeUtil.setThemeName(context, context.getPackageName() + "androidL");
        ThemeUtil.setThemeFileName(context, "");
        ThemeUtil.setThemePackageName(context, "com.soltalor.launcherandroidL");
        // The gesture values are written as strings because the gesture getters read them with
        // getString and parse them.
        edit.putString("pref_guesture_swipe_down", "1");
        edit.putString("pref_guesture_swipe_up", "4");
        edit.putString("pref_guesture_pinch_in", "0");
        edit.putString("pref_guesture_pinch_out", "0");
        edit.putString("pref_guesture_desktop_double_tap", "0");
        edit.putString("pref_guesture_two_fingers_down", "0");
        edit.putString("pref_guesture_two_fingers_up", "0");
        edit.putString("pref_guesture_two_fingers_rotate_ccw", "0");
        edit.putString("pref_guesture_two_fingers_rotate_cw", "0");
        edit.putString("pref_guesture_long_press_menu_button", "0");
        edit.putFloat("pref_desktop_icon_scale", 1.0f);
        edit.putInt("pref_desktop_icon_label_color", ContextCompat.getColor(context, R.color.default_icon_label_color));
        edit.putBoolean("pref_desktop_hide_shadow", false);
        edit.putBoolean("pref_desktop_hide_shadow", false);
        // The default store is committed before LauncherProvider.resetData runs.
        edit.commit();
        // Any exception from resetData is caught and dropped, so the preference reset above still
        // stands if the data reset fails.
        try {
            LauncherProvider.resetData(context, true);
        } catch (Exception unused) {
        }
    }

}
