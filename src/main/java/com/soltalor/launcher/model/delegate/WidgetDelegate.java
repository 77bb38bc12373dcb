/*
 * Loads and caches widget provider descriptions and fills the widget list model. The provider
 * cache is a static map from ComponentKey to LauncherAppWidgetProviderInfo, shared by all
 * instances and guarded by LauncherModel.LOCK. findProviderInfo fills it lazily through
 * loadProviderInfos, which merges system providers from AppWidgetManagerCompat with the launcher's
 * custom widgets. loadWidgetList builds built-in widget entries, appends the cached providers and
 * the shortcut-creating activities, and passes the whole list to WidgetsModel.populate.
 */
package com.soltalor.launcher.model.delegate;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.TransactionTooLargeException;

import com.soltalor.launcher.CustomAppWidget;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.compat.AppWidgetManagerCompat;
import com.soltalor.launcher.model.WidgetsModel;
import com.soltalor.launcher.widget.custom.CalendarLibWidget;
import com.soltalor.launcher.widget.custom.CalendarTimeWeatherWidget;
import com.soltalor.launcher.widget.custom.ClockFreeStyleWidget;
import com.soltalor.launcher.widget.custom.ColorClockWidget;
import com.soltalor.launcher.widget.custom.ColorSimpleCalendarWidget;
import com.soltalor.launcher.widget.custom.ComposeWidget;
import com.soltalor.launcher.widget.custom.FlowerClockWidget;
import com.soltalor.launcher.widget.custom.FreeStyleWidget;
import com.soltalor.launcher.widget.custom.GeometryClockWidget;
import com.soltalor.launcher.widget.custom.NewComposeWidget;
import com.soltalor.launcher.widget.custom.PhotoFrameWidget;
import com.soltalor.launcher.widget.custom.RollPhotoLibWidget;
import com.soltalor.launcher.widget.custom.WeatherWidget;
import com.midelor.compat.UserHandleCompat;
import com.midelor.util.ComponentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles widget-related operations.
 * 
 * This delegate encapsulates all widget-related functionality including:
 * - Widget provider info caching and loading
 * - Widget list management via WidgetsModel
 */
public class WidgetDelegate {
    /**
     * One model per delegate, built from the constructor's context.
     */
    private WidgetsModel widgetsModel;
    /**
     * Shares LauncherModel's lock, so cache reads and rebuilds are serialised with any other code
     * holding that lock.
     */
    private final static Object lock = LauncherModel.LOCK;
    /**
     * Null until the first load, then swapped out as a whole map on each rebuild; static, so every
     * instance sees the same cache.
     */
    private static HashMap providerInfoCache;

    public WidgetDelegate(Context context) {
        widgetsModel = new WidgetsModel(context);
    }

    /**
     * Find and return associated LauncherAppWidgetProviderInfo.
     * 
     * @param context The context to use for loading if cache is empty
     * @param provider The provider component name to find
     * @param user The user handle
     * @return The LauncherAppWidgetProviderInfo or null if not found
     */
    public static LauncherAppWidgetProviderInfo findProviderInfo(Context context, ComponentName provider, UserHandleCompat user) {
        // Stays null when the key is absent, or when loading failed and left the cache null.
        LauncherAppWidgetProviderInfo info = null;
        synchronized (lock) {
            // Passes false, so the load builds the map only when none exists yet.
            if (providerInfoCache == null) {
                loadProviderInfos(context, false);
            }
            // Checked again because loadProviderInfos swallows a TransactionTooLargeException
            // cause and can return with the cache still null.
            if (providerInfoCache != null) {
                // The HashMap lookup matches on ComponentKey's equals and hashCode, so provider
                // and user must both match a stored entry.
                info = (LauncherAppWidgetProviderInfo) providerInfoCache.get(new ComponentKey(provider, user));
            }
        }
        return info;
    }

    /**
     * Load all widget provider infos from the system and custom widgets.
     * 
     * @param context The context to use for loading
     * @param fromCache If true, reload even when cached data is available
     * @return List of LauncherAppWidgetProviderInfo
     */
    public static List loadProviderInfos(Context context, boolean fromCache) {
        // A fresh list is returned, so callers can change it without touching the cached map.
        List result = new ArrayList<>();
        try {
            synchronized (lock) {
                // Rebuilds when there is no cache or when fromCache is true; otherwise the
                // existing map is reused as is.
                if (providerInfoCache == null || fromCache) {
                    // Built in a local map and assigned only at the end, so an exception partway
                    // leaves the previous cache in place.
                    HashMap computedList = new HashMap<>();
                    AppWidgetManagerCompat widgetManager = AppWidgetManagerCompat.getInstance(context);
                    for (AppWidgetProviderInfo info : widgetManager.getAllProviders()) {
                        LauncherAppWidgetProviderInfo appWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(context, info);
                        UserHandleCompat user = widgetManager.getUser(appWidgetProviderInfo);
                        ComponentKey key = new ComponentKey(appWidgetProviderInfo.provider, user);
                        // A repeated provider and user key replaces the earlier entry, so each key
                        // keeps one entry.
                        computedList.put(key, appWidgetProviderInfo);
                    }

                    // Custom widgets go in after system providers, so a custom widget with the
                    // same key replaces the system entry.
                    for (CustomAppWidget customWidget : Launcher.getCustomAppWidgets().values()) {
                        LauncherAppWidgetProviderInfo info = new LauncherAppWidgetProviderInfo(context, customWidget);
                        UserHandleCompat user = widgetManager.getUser(info);
                        computedList.put(new ComponentKey(info.provider, user), info);
                    }
                    providerInfoCache = computedList;
                }
                result.addAll(providerInfoCache.values());
            }
        } catch (Exception e) {
            // Only an exception whose cause is TransactionTooLargeException is absorbed; the
            // result then holds whatever cache exists, or is empty if none. Any other exception is
            // rethrown.
            if (e.getCause() instanceof TransactionTooLargeException) {
                synchronized (lock) {
                    if (providerInfoCache != null) {
                        result.addAll(providerInfoCache.values());
                    }
                }
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * Check if the provider info is valid.
     * 
     * @param info The AppWidgetProviderInfo to check
     * @return true if valid, false otherwise
     */
    public static boolean isValidProvider(AppWidgetProviderInfo info) {
        // True only when info, its provider component and that component's package name are all
        // non-null.
        return info != null && info.provider != null && info.provider.getPackageName() != null;
    }

    /**
     * Gets the widgets model.
     */
    public WidgetsModel getWidgetsModel() {
        return widgetsModel;
    }

    /**
     * Loads the widget list for the given LauncherAppState.
     */
    public void loadWidgetList(LauncherAppState appState, boolean force) {
        // Used only for the ACTION_CREATE_SHORTCUT query below.
        PackageManager packageManager = appState.getContext().getPackageManager();
        // Holds mixed element types, provider infos and the ResolveInfo results of the shortcut
        // query, hence List<Object>.
        List<Object> widgets = new ArrayList<>();
        // Built-in widget entries come first, in this fixed order, ahead of the system providers
        // and shortcuts.
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new WeatherWidget()));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new PhotoFrameWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new RollPhotoLibWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new FreeStyleWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new ColorClockWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new ColorSimpleCalendarWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new CalendarTimeWeatherWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new CalendarLibWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new FlowerClockWidget()));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new ClockFreeStyleWidget(appState.getContext())));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new GeometryClockWidget(appState.getContext())));

        // Three entries of the same widget class that differ only in their string id.
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new ComposeWidget(appState.getContext(), "internal_widget_1_default")));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new ComposeWidget(appState.getContext(), "internal_widget_2_default")));
        widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new ComposeWidget(appState.getContext(), "internal_widget_3_default")));

        // When the flag is set, adds one more entry that reuses the third id with the newer widget
        // class.
        if (Utilities.SUPPORTS_NEW_COMPOSE_WIDGET) {
            widgets.add(new LauncherAppWidgetProviderInfo(appState.getContext(), new NewComposeWidget(appState.getContext(), "internal_widget_3_default")));
        }

        // force is passed as fromCache, so a forced load rebuilds the shared provider cache.
        widgets.addAll(loadProviderInfos(appState.getContext(), force));
        widgets.addAll(packageManager.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0));
        widgetsModel.populate(appState, new ArrayList<>(widgets));
    }
}
