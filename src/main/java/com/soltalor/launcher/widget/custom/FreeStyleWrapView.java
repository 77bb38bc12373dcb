/*
 * Host view that wraps a FreeStyleWidgetView. Each setAppWidget call records the id, removes the
 * FreeStyleWidgetView added by the previous call and adds a new one built for that id, so only one
 * such child from this class stays attached. The title uses the same string resource as
 * ClockFreeStyleWidget's label.
 */
package com.soltalor.launcher.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltalor.launcher.R;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.weather.widget.LauncherLOWidgetHostView;

public class FreeStyleWrapView extends LauncherLOWidgetHostView {
    public FreeStyleWidgetView widgetView;
    /**
     * Stays 0 until setAppWidget is called.
     */
    public int appWidgetId = 0;

    public FreeStyleWrapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeStyleWrapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    public String getTitle() {
        return getContext().getResources().getString(R.string.X0);
    }

    @Override
    public void setAppWidget(int widgetId) {
        // The superclass is informed of the id before the child is rebuilt for it.
        super.setAppWidget(widgetId);
        this.appWidgetId = widgetId;
        if (widgetView != null) {
            removeView(widgetView);
        }
        widgetView = new FreeStyleWidgetView(getContext(), widgetId);
        addView(widgetView);

    }
}
