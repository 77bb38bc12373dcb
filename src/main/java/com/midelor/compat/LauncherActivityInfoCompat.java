/*
 * Wraps LauncherActivityInfo and passes every getter straight through. Only getUser converts its
 * result, wrapping the UserHandle in UserHandleCompat.
 */
package com.midelor.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

/** A launchable activity of a user profile (wraps android's LauncherActivityInfo). */
public class LauncherActivityInfoCompat {
    private final LauncherActivityInfo info;

    public LauncherActivityInfoCompat(LauncherActivityInfo info) {
        this.info = info;
    }

    public ComponentName getComponentName() {
        return info.getComponentName();
    }

    public UserHandleCompat getUser() {
        return UserHandleCompat.fromUser(info.getUser());
    }

    public CharSequence getLabel() {
        return info.getLabel();
    }

    /**
     * density is the preferred icon density, with 0 meaning the default density.
     */
    public Drawable getIcon(int density) {
        return info.getIcon(density);
    }

    /**
     * context is not used, so both overloads give the same icon.
     */
    public Drawable getIcon(Context context, int density) {
        return info.getIcon(density);
    }

    public ApplicationInfo getApplicationInfo() {
        return info.getApplicationInfo();
    }

    /**
     * The time is in milliseconds since the epoch, as the package manager reports it.
     */
    public long getFirstInstallTime() {
        return info.getFirstInstallTime();
    }
}
