package com.soltalor.launcher.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;

import com.midelor.compat.UserHandleCompat;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;

import java.util.List;

/** The system's widget providers and bindings, as the launcher asks for them. */
public class AppWidgetManagerCompat {
    private static AppWidgetManagerCompat instance;

    private final Context context;
    private final AppWidgetManager appWidgetManager;

    public static synchronized AppWidgetManagerCompat getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppWidgetManagerCompat(context.getApplicationContext());
        }
        return instance;
    }

    private AppWidgetManagerCompat(Context context) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    /** Every installed widget provider. */
    public List<AppWidgetProviderInfo> getAllProviders() {
        return appWidgetManager.getInstalledProviders();
    }

    /** The user (profile) that offers info; the app's own widgets are the current user's. */
    public UserHandleCompat getUser(AppWidgetProviderInfo info) {
        if (info.providerInfo == null || info.providerInfo.applicationInfo == null) {
            return UserHandleCompat.myUserHandle();
        }
        return UserHandleCompat.fromUser(info.getProfile());
    }

    public UserHandleCompat getUserHandle(AppWidgetProviderInfo info) {
        return getUser(info);
    }

    public String loadLabel(LauncherAppWidgetProviderInfo info) {
        if (info.isCustomWidget || info.providerInfo == null) {
            return info.label;
        }
        return info.loadLabel(context.getPackageManager());
    }

    public AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        return appWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    /** Binds appWidgetId to info's provider when the launcher may do so without asking. */
    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info,
            Bundle options) {
        return appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider, options);
    }
}
