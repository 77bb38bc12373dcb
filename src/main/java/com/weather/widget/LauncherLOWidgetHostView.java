package com.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the app's own desktop widgets: the root of a widget's layout, told its widget id once
 * placed. widgetType is the widget's chosen style (clock_1, calendar_2, a theme name...), the
 * value stored per widget id in WidgetThemeConfig.
 */
public class LauncherLOWidgetHostView extends FrameLayout {
    public String widgetType;

    public LauncherLOWidgetHostView(Context context) {
        this(context, null);
    }

    public LauncherLOWidgetHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherLOWidgetHostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The widget's label under it. */
    public String getTitle() {
        return "";
    }

    /** The widget was placed (or bound again) under id appWidgetId. */
    public void setAppWidget(int appWidgetId) {
    }
}
