/*
 * A process-wide singleton over the LauncherApps system service. Each query unwraps a
 * UserHandleCompat to its UserHandle and wraps every LauncherActivityInfo the system returns in
 * LauncherActivityInfoCompat.
 */
package com.midelor.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;

import java.util.ArrayList;
import java.util.List;

/** The launchable activities of each user profile (over android's LauncherApps). */
public class LauncherAppsCompat {
    private static LauncherAppsCompat instance;
    private final LauncherApps launcherApps;

    private LauncherAppsCompat(Context context) {
        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return instance;
    }

    /** All launchable activities of packageName (every package when null) for user. */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        // user must not be null, because getUser is called on it directly.
        List<LauncherActivityInfo> list = launcherApps.getActivityList(packageName, user.getUser());
        // The list is sized to the result, so an empty system list gives an empty list.
        List<LauncherActivityInfoCompat> result = new ArrayList<>(list.size());
        for (LauncherActivityInfo info : list) {
            result.add(new LauncherActivityInfoCompat(info));
        }
        return result;
    }

    public LauncherActivityInfoCompat resolveActivity(Intent intent, UserHandleCompat user) {
        LauncherActivityInfo info = launcherApps.resolveActivity(intent, user.getUser());
        // When nothing resolves, the caller gets null rather than a wrapper around null.
        return info == null ? null : new LauncherActivityInfoCompat(info);
    }
}
