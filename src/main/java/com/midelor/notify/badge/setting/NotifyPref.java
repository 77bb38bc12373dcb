package com.midelor.notify.badge.setting;

import android.content.Context;
import android.preference.PreferenceManager;

import com.midelor.prefs.PrefHelper;

/**
 * Notification badge settings. They live in the default preference file, beside SettingData's
 * "pref_*" keys: "pref_show_badge_app" is the list SettingData.setShowBadgeApp writes.
 */
public class NotifyPref {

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
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_show_badge_app", "");
    }
}
