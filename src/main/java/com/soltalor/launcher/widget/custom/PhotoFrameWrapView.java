package com.soltalor.launcher.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltalor.launcher.R;
import com.midelor.photoframe.FrameRahmenWidget;
import com.weather.widget.LauncherLOWidgetHostView;

/**
 * Host view that wraps a FrameRahmenWidget for the bound widget id.
 */
public class PhotoFrameWrapView extends LauncherLOWidgetHostView {
    private FrameRahmenWidget frameWidget;

    public PhotoFrameWrapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PhotoFrameWrapView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
    }
    @Override
    public String getTitle(){
        return getContext().getResources().getString(R.string.c2);
    }
    @Override
    public void setAppWidget(int appWidgetId) {
        super.setAppWidget(appWidgetId); new StringBuilder().append("setAppWidget: ").append(appWidgetId);
        // The frame widget is built here because its constructor needs the widget id.
        frameWidget = new FrameRahmenWidget(getContext(), appWidgetId);
        addView(frameWidget);
        // No resize listener: the launcher has no widget resize frame (DragLayer.addResizeFrame
        // does not exist) and the photo frame is not resizable (PhotoFrameWidget resize mode 0).
    }
}
