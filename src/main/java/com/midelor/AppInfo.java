package com.midelor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.util.ComponentKey;

/** A launchable app as the drawer lists it. */
public class AppInfo extends ItemInfo {
    /** Item type of an application (LauncherSettings.Favorites.ITEM_TYPE_APPLICATION). */
    public static final int ITEM_TYPE_APPLICATION = 0;

    public ComponentName componentName;
    public Intent intent;
    /** The dominant colour of the icon, for sorting by colour. */
    public int iconColor;
    /** A built-in action's number, for rows that stand for an action instead of an app. */
    public int actionId;
    public Bitmap icon;
    public UserHandleCompat userHandle;
    public long firstInstallTime;

    public AppInfo() {
        itemType = ITEM_TYPE_APPLICATION;
    }

    /** An app of user, with its title and icon from the icon cache. */
    public AppInfo(Context context, LauncherActivityInfoCompat info, UserHandleCompat user,
            IconCache iconCache) {
        this();
        componentName = info.getComponentName();
        container = NO_ID;
        this.user = user;
        userHandle = user;
        firstInstallTime = info.getFirstInstallTime();
        intent = makeLaunchIntent(componentName);
        iconCache.updateAppInfo(this, info, false);
        icon = iconBitmap;
    }

    public static Intent makeLaunchIntent(ComponentName componentName) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public ComponentKey toComponentKey() {
        return new ComponentKey(componentName, user);
    }
}
