package com.soltalor.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The view of a widget placed on the desktop. A long press anywhere on it (even on a child that
 * handles taps) is its own long click, so the Launcher can offer the widget's actions.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private boolean longPressed;
    private final Runnable checkForLongPress = () -> {
        if (getParent() != null && isLongClickable() && performLongClick()) {
            longPressed = true;
            setPressed(false);
        }
    };

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press already taken as a long click: its remaining events are the widget's no more.
        if (longPressed && ev.getAction() != MotionEvent.ACTION_DOWN) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                removeCallbacks(checkForLongPress);
                postDelayed(checkForLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(checkForLongPress);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(checkForLongPress);
            longPressed = false;
        }
        return super.onTouchEvent(ev);
    }
}
