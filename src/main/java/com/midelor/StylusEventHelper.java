/*
 * Turns a stylus secondary-button press over a long-clickable view into one performLongClick per
 * gesture. longPressTriggered records whether the long click has already fired. handleTouchEvent
 * returns true only for the event that fired it.
 */
package com.midelor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class StylusEventHelper {

    private boolean longPressTriggered;
    private View view;

    public StylusEventHelper(View v) {
        view = v;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        float scaledTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        if (!view.isLongClickable()) {
            return false;
        }
        boolean isStylusButtonPressed = isStylusButtonPressed(event);
        switch (event.getAction()) {
            // A down event resets the flag and fires at once if the button is already held; up and
            // cancel also reset it.
            case MotionEvent.ACTION_DOWN:
                longPressTriggered = false;
                if (isStylusButtonPressed && view.performLongClick()) {
                    longPressTriggered = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move outside the view plus touch slop is ignored and leaves the flag
                // unchanged.
                if (!Utilities.pointInView(view, event.getX(), event.getY(), scaledTouchSlop)) {
                    return false;
                }
                if (!longPressTriggered && isStylusButtonPressed && view.performLongClick()) {
                    longPressTriggered = true;
                    return true;
                } else if (!longPressTriggered || isStylusButtonPressed) {
                    return false;
                } else {
                    longPressTriggered = false;
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressTriggered = false;
                break;
        }
        return false;
    }

    public boolean isLongPressTriggered() {
        return longPressTriggered;
    }

    /**
     * Looks only at the first pointer. Android M and later use isButtonPressed; older releases
     * mask getButtonState.
     */
    public static boolean isStylusButtonPressed(MotionEvent ev) {
        if (Utilities.isAtLeastM()) {
            return ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && ev.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
        } else {
            return ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
                    && (ev.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
        }
    }
}
