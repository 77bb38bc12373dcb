package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The material-style switch of the badge guide toast (CustomToast's layout): an on/off switch
 * drawn as AppCompat draws one.
 */
public class Switch extends SwitchCompat {
    private OnSwitchChangeListener changeListener;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Told of each change of the checked state (settings.stub.CheckBoxPreference). */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(Switch switchView, boolean checked);
    }

    /** Sets the checked state while binding. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }

    /** Puts the checked state back after a vetoed change, without telling the listener. */
    public void setCheckedSilently(boolean checked) {
        OnSwitchChangeListener listener = changeListener;
        setOnSwitchChangeListener(null);
        setChecked(checked);
        setOnSwitchChangeListener(listener);
    }

    /** Sets the change listener; null removes it. */
    public void setOnSwitchChangeListener(final OnSwitchChangeListener listener) {
        changeListener = listener;
        setOnCheckedChangeListener(listener == null ? null : (view, checked) -> listener.onSwitchChanged(this, checked));
    }
}
