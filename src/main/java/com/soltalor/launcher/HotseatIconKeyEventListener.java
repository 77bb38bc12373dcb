/*
 * Moves focus between sibling dock icons on left and right D-pad key-downs; other keys, key-ups
 * and views without a ViewGroup parent return false, so the default key handling runs.
 */
package com.soltalor.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/** Moves the focus along the dock with the left and right keys. */
public class HotseatIconKeyEventListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || !(v.getParent() instanceof ViewGroup)) {
            return false;
        }
        int direction;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            direction = View.FOCUS_LEFT;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            direction = View.FOCUS_RIGHT;
        } else {
            return false;
        }
        View next = v.focusSearch(direction);
        // A focus search can land on a view outside this parent, so that result is refused and
        // focus never jumps off the dock row.
        if (next != null && next.getParent() == v.getParent()) {
            return next.requestFocus();
        }
        return false;
    }
}
