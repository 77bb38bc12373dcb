package com.soltalor.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The first-run prompts the Launcher shows once. The privacy-policy panel of the quick-setting
 * wizard is one: the Launcher starts the wizard with it until the user accepts.
 */
public class LauncherClings {
    private static final String KEY_POLICY_ACCEPTED = "launcher_policy_accepted";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPolicyAccepted(Context context) {
        return prefs(context).getBoolean(KEY_POLICY_ACCEPTED, false);
    }

    public static void markPolicyAccepted(Context context) {
        prefs(context).edit().putBoolean(KEY_POLICY_ACCEPTED, true).apply();
    }
}
