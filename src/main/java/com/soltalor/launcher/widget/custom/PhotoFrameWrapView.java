/*
 * Hosts a photo-frame widget. Once setAppWidget has a widget id, it adds a FrameRahmenWidget for
 * that id as a child. When that widget asks to resize, it opens the drag layer's resize frame
 * around the parent host view on the workspace page that is showing.
 */
package com.soltalor.launcher.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetHostView;
import com.soltalor.launcher.PagedView;
import com.soltalor.launcher.R;
import com.midelor.photoframe.FrameRahmenWidget;
import com.weather.widget.LauncherLOWidgetHostView;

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
        super.setAppWidget(appWidgetId);
        // Each call builds a new FrameRahmenWidget from the id and adds it as a child.
        frameWidget = new FrameRahmenWidget(getContext(), appWidgetId);
        addView(frameWidget);
        frameWidget.setResizeListener(new FrameRahmenWidget.ResizeListener() {
            @Override
            public void onResize() {
                // The resize frame can open only when the view is hosted directly in the Launcher
                // activity.
                if (getContext() instanceof Launcher) {
                    PagedView pagedView = ((Launcher) getContext()).getWorkspace();
                    DragLayer dragLayer = ((Launcher) getContext()).getDragLayer();
                    if (dragLayer != null && pagedView != null) {
                        // The current workspace page is used as the cell layout that holds the
                        // widget, and the cast assumes that page is a CellLayout.
                        CellLayout cellLayout = (CellLayout) pagedView.getPageAt(pagedView.getCurrentPage());
                        // The parent is taken to be the LauncherAppWidgetHostView that the frame
                        // should resize.
                        dragLayer.addResizeFrame(null, (LauncherAppWidgetHostView) getParent(), cellLayout);
                    }
                }
            }
        });
    }
}
