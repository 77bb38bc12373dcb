package com.midelor.notify.badge.setting;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

import com.midelor.prefs.PrefHelper;
import com.soltalor.launcher.util.AppUtil;

/**
 * Notification badge settings. They live in the default preference file, beside SettingData's
 * "pref_*" keys: "pref_show_badge_app" is the list SettingData.setShowBadgeApp writes, the one the
 * badge settings page edits (getBadgePackages/setBadgePackages) and ShowBadgeListenerService
 * reads (getShowBadgePackages).
 */
public class NotifyPref {
    private static final String KEY_BADGE_APPS = "pref_show_badge_app";

    /**
     * Badges are off until the user turns them on, since they need notification access.
     */
    public static boolean isBadgeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notification_badge_enable", false);
    }

    public static void setBadgeEnabled(Context context, boolean enabled) {
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefsName(context), "pref_notification_badge_enable", enabled);
    }

    /**
     * The badged packages as "pkg;pkg;...;", empty when none is chosen.
     */
    public static String getShowBadgeApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BADGE_APPS, "");
    }

    /** The same list, as the listener service reads it. */
    public static String getShowBadgePackages(Context context) {
        return getShowBadgeApp(context);
    }

    /** The same list, as the badge settings page reads it. */
    public static String getBadgePackages(Context context) {
        return getShowBadgeApp(context);
    }

    public static void setBadgePackages(Context context, String packages) {
        PrefHelper.getInstance(context).putString(PrefHelper.getPrefsName(context), KEY_BADGE_APPS, packages);
    }

    /** Whether this app may read notifications (ShowBadgeListenerService is enabled). */
    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isNotificationEnabled(Context context) {
        return isNotificationListenerEnabled(context);
    }

    /** The "common apps" header switch: every app of the other-apps list badged. */
    public static boolean isCommonAppsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_badge_common_apps_enable", false);
    }

    public static void setCommonAppsEnabled(Context context, boolean enabled) {
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefsName(context), "pref_badge_common_apps_enable", enabled);
    }

    /** Set once the recommended apps were switched on with the first switching on of badges. */
    public static boolean isDefaultAppsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_badge_default_apps_enable", false);
    }

    public static void setDefaultAppsEnabled(Context context, boolean enabled) {
        PrefHelper.getInstance(context).putBoolean(PrefHelper.getPrefsName(context), "pref_badge_default_apps_enable", enabled);
    }

    public static boolean isBadgeOptionEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_badge_option_enable", false);
    }

    /** Gmail's unread count badge (SettingData.setGmailCountEnabled writes it). */
    public static boolean isGmailBadgeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_gmail_count", false);
    }

    /** Badges are a Prime feature: the one prime check decides. */
    public static boolean isFeatureUnlocked(Context context) {
        return AppUtil.isPrimeUser(context);
    }

    public static boolean isMasterIconHidden(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_badge_master_icon_hidden", false);
    }
}
