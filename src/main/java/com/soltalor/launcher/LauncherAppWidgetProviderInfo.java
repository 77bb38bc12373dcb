package com.soltalor.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;

/**
 * A widget the picker offers: a system widget provider, or one of the app's own widgets
 * (isCustomWidget, described by a CustomAppWidget), with its size on the desktop grid.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    public boolean isCustomWidget = false;
    public int spanX = -1;
    public int spanY = -1;
    public int minSpanX = -1;
    public int minSpanY = -1;

    /** A system provider's info, copied so it keeps its own fields. */
    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context,
            AppWidgetProviderInfo info) {
        if (info instanceof LauncherAppWidgetProviderInfo) {
            return (LauncherAppWidgetProviderInfo) info;
        }
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        p.setDataPosition(0);
        LauncherAppWidgetProviderInfo lawpi = new LauncherAppWidgetProviderInfo(p);
        p.recycle();
        // Robolectric and some platforms leave the provider's activity out of the parcel.
        if (lawpi.providerInfo == null) {
            lawpi.providerInfo = info.providerInfo;
        }
        lawpi.initSpans(context);
        return lawpi;
    }

    private LauncherAppWidgetProviderInfo(Parcel in) {
        super(in);
    }

    /** One of the app's own widgets; its provider names the descriptor's class. */
    public LauncherAppWidgetProviderInfo(Context context, CustomAppWidget widget) {
        isCustomWidget = true;
        provider = new ComponentName(context, widget.getClass().getName());
        icon = widget.getIcon();
        label = widget.getLabel();
        previewImage = widget.getPreviewImage();
        initialLayout = widget.getWidgetLayout();
        resizeMode = widget.getResizeMode();
        spanX = widget.getSpanX();
        spanY = widget.getSpanY();
        minSpanX = widget.getMinSpanX();
        minSpanY = widget.getMinSpanY();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = context.getPackageName();
        activity.name = widget.getClass().getName();
        activity.applicationInfo = context.getApplicationInfo();
        activity.nonLocalizedLabel = label;
        providerInfo = activity;
    }

    /**
     * Cells a size in pixels takes: a widget of n cells asks for at most 70 * n - 30 dp (the
     * platform's sizing rule).
     */
    private static int cellsFor(Context context, int sizePx) {
        float dp = sizePx / context.getResources().getDisplayMetrics().density;
        return Math.max(1, (int) Math.ceil((dp + 30) / 70f));
    }

    private void initSpans(Context context) {
        InvariantDeviceProfile idp = LauncherAppState.getInstance(context).getInvariantDeviceProfile();
        spanX = Math.min(cellsFor(context, minWidth), idp.numColumns);
        spanY = Math.min(cellsFor(context, minHeight), idp.numRows);
        minSpanX = minResizeWidth > 0 ? Math.min(cellsFor(context, minResizeWidth), spanX) : spanX;
        minSpanY = minResizeHeight > 0 ? Math.min(cellsFor(context, minResizeHeight), spanY) : spanY;
    }

    /** The label of the app that offers the widget. */
    public String loadAppLabel(PackageManager pm) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(provider.getPackageName(), 0))
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            return label;
        }
    }
}
