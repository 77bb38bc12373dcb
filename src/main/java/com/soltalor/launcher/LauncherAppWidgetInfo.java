package com.soltalor.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;

import com.midelor.ItemInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;

/**
 * A widget placed on the desktop: a system widget (its id is bound by the AppWidgetHost) or one
 * of the app's own widgets (ITEM_TYPE_CUSTOM_APPWIDGET; the provider names its descriptor class
 * and the id keys its stored style).
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    public int appWidgetId;
    public ComponentName providerName;
    /** The view showing the widget, once bound. */
    public AppWidgetHostView hostView;

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        itemType = Favorites.ITEM_TYPE_APPWIDGET;
    }

    public boolean isCustomWidget() {
        return itemType == Favorites.ITEM_TYPE_CUSTOM_APPWIDGET;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(Favorites.APPWIDGET_ID, appWidgetId);
        if (providerName != null) {
            values.put(Favorites.APPWIDGET_PROVIDER, providerName.flattenToString());
        }
    }
}
