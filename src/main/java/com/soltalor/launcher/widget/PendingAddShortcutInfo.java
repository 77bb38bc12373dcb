package com.soltalor.launcher.widget;

import android.content.pm.ActivityInfo;

import com.midelor.ItemInfo;
import com.soltalor.launcher.LauncherSettings;

/**
 * A shortcut dragged from the widgets list: it is made by the app's shortcut activity once
 * dropped (Launcher.addPendingItem).
 */
public class PendingAddShortcutInfo extends ItemInfo {
    public final ActivityInfo activityInfo;

    public PendingAddShortcutInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }
}
