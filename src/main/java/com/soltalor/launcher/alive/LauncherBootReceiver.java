/*
 * On device boot, records a boot flag in preferences and, if this app is not the default home app,
 * opens Launcher with an "extra_boot" marker.
 */
package com.soltalor.launcher.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.midelor.prefs.PrefHelper;

public class LauncherBootReceiver extends BroadcastReceiver {

    public LauncherBootReceiver() {

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Other actions are ignored, so the flag is written only for BOOT_COMPLETED.
        if (!TextUtils.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            return;
        }
        PrefHelper.getInstance(context).putBoolean("launcher_extra_pre_name", "boot_flag", true);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context; any
        // failure, including in the default-launcher check, is swallowed.
        try {
            if(!SettingsActivity.isDefaultLauncher(context)){
                final Intent launcherIntent = new Intent(context, Launcher.class);
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcherIntent.putExtra("extra_boot", 1);
                context.startActivity(launcherIntent);
            }
        } catch (Exception e) {
        }
    }
}
