package com.soltalor.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.LayoutInflater;

/**
 * The launcher's widget host: its views are LauncherAppWidgetHostViews. The app's own widgets
 * are not bound by the system; their layout is inflated into the host view here.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    public static final int APPWIDGET_HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context) {
        super(context, APPWIDGET_HOST_ID);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        return new LauncherAppWidgetHostView(context);
    }

    /** The view of widget appWidgetId; an own widget's layout root is told its id. */
    public AppWidgetHostView createWidgetView(Context context, int appWidgetId,
            LauncherAppWidgetProviderInfo info) {
        if (!info.isCustomWidget) {
            return createView(context, appWidgetId, info);
        }
        LauncherAppWidgetHostView hostView = new LauncherAppWidgetHostView(context);
        hostView.setAppWidget(appWidgetId, info);
        LayoutInflater.from(context).inflate(info.initialLayout, hostView, true);
        if (hostView.getChildAt(0) instanceof com.weather.widget.LauncherLOWidgetHostView) {
            ((com.weather.widget.LauncherLOWidgetHostView) hostView.getChildAt(0))
                    .setAppWidget(appWidgetId);
        }
        return hostView;
    }
}
