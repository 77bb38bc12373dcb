/*
 * Sends a release of the Back key, caught before the input method handles it, to one listener that
 * decides whether the event is consumed. dispatchBackKey sends the same signal on demand.
 * showKeyboard focuses the field, then asks the input method to show the soft keyboard.
 */
package com.midelor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    /**
     * When null, Back releases return false and are not consumed. Setting a new listener replaces
     * the old one.
     */
    private OnBackKeyListener backKeyListener;

    public void setOnBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    public ExtendedEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ExtendedEditText(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of Back is taken here; the press and all other keys go to the normal
        // pre-IME handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyListener != null) {
                return backKeyListener.onBackKey();
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /** Handles Back as if it had been pressed while typing: the listener hears of it. */
    public boolean dispatchBackKey() {
        if (backKeyListener != null) {
            return backKeyListener.onBackKey();
        }
        return false;
    }

    /** Focuses the field and opens the soft keyboard on it. */
    public void showKeyboard() {
        // Focus comes first because showSoftInput acts on the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface OnBackKeyListener {
        boolean onBackKey();
    }
}
