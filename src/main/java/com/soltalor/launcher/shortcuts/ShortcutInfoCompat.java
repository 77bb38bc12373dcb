/*
 * Wraps a platform ShortcutInfo and forwards each getter to it, and builds an intent that starts
 * the shortcut's activity. The wrapped instance is set once in the constructor, and the class
 * targets Android N.
 */
package com.soltalor.launcher.shortcuts;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.UserHandle;

/**
 * Compat wrapper around the real ShortcutInfo class
 */
@TargetApi(Build.VERSION_CODES.N)
public class ShortcutInfoCompat {

    private ShortcutInfo mInfo;

    public ShortcutInfoCompat(ShortcutInfo info) {
        mInfo = info;
    }

    public ComponentName getComponentName() {
        return mInfo.getActivity();
    }

    public String getId() {
        return mInfo.getId();
    }

    public String getPackageName() {
        return mInfo.getPackage();
    }

    public CharSequence getShortLabel() {
        return mInfo.getShortLabel();
    }

    public UserHandle getUserHandle() {
        return mInfo.getUserHandle();
    }

    /**
     * setFlags replaces any flags rather than adding to them, so only NEW_TASK and
     * RESET_TASK_IF_NEEDED remain. The shortcut id travels in the "shortcut_id" extra alongside
     * the custom category.
     */
    public Intent createLauncherIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory("launcher.pref.launcher.DEEP_SHORTCUT")
                .setComponent(getComponentName())
                .setPackage(getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("shortcut_id", getId());
    }

    @Override
    public String toString() {
        return mInfo.toString();
    }
}
