/*
 * Runs a delayed long-press check for one view. postCheck schedules a runnable after the timeout
 * and cancelCheck removes it. When the runnable runs on a view that is attached, focused and
 * long-clickable, it calls the listener or performLongClick. A handled long press clears the
 * pressed state and sets a flag that blocks a second firing in the same gesture.
 */
package com.midelor;

import android.view.View;

public class CheckLongPressHelper {
    private int longPressTimeout = 300;
    private CheckForLongPress pendingCheck;
    View view;
    boolean longPressTriggered;
    /**
     * When null, the view's own performLongClick is used.
     */
    View.OnLongClickListener longClickListener;

    public CheckLongPressHelper(View v) {
        this.view = v;
    }

    public void cancelCheck() {
        this.longPressTriggered = false;
        if (this.pendingCheck != null) {
            this.view.removeCallbacks(this.pendingCheck);
            this.pendingCheck = null;
        }

    }

    /**
     * Reuses one runnable instance, so cancelCheck's removeCallbacks drops every queued post of
     * it.
     */
    public void postCheck() {
        this.longPressTriggered = false;
        if (this.pendingCheck == null) {
            this.pendingCheck = new CheckForLongPress();
        }

        this.view.postDelayed(this.pendingCheck, this.longPressTimeout);
    }

    public void setTimeout(int timeout) {
        this.longPressTimeout = timeout;
    }

    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (view.isLongClickable()) {
                if (view.getParent() == null || !view.hasWindowFocus()) {
                    return;
                }

                // Stops a second post from firing again after a handled long press in the same
                // gesture.
                if (longPressTriggered) {
                    return;
                }

                View.OnLongClickListener listener = longClickListener;
                boolean handled =  listener != null ? listener.onLongClick(view) : view.performLongClick();
                if (handled) {
                    view.setPressed(false);
                    longPressTriggered = true;
                }
            }

        }
    }
}
