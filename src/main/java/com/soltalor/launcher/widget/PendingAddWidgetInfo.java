package com.soltalor.launcher.widget;

import android.content.ComponentName;
import android.os.Parcelable;

import com.midelor.ItemInfo;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.LauncherSettings;

/**
 * A widget dragged from the widget list: it becomes a placed widget once dropped
 * (Launcher.addAppWidgetFromDrop). Its spans are the widget's size on the grid.
 */
public class PendingAddWidgetInfo extends ItemInfo {
    public final LauncherAppWidgetProviderInfo info;
    public final ComponentName componentName;
    /** Extra state the widget is created with (unused by the list: null). */
    public final Parcelable configurationData;

    public PendingAddWidgetInfo(Launcher launcher, LauncherAppWidgetProviderInfo info,
            Parcelable configurationData) {
        this.info = info;
        this.configurationData = configurationData;
        componentName = info.provider;
        itemType = info.isCustomWidget ? LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                : LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        title = info.label;
    }
}
