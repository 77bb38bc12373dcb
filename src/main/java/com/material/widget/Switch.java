package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The material-style switch of the badge guide toast (CustomToast's layout): an on/off switch
 * drawn as AppCompat draws one.
 */
public class Switch extends SwitchCompat {
    private b changeListener;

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
    public interface b {
        void a(Switch switchView, boolean checked);
    }

    /** Sets the checked state while binding. */
    public void h(boolean checked) {
        setChecked(checked);
    }

    /** Puts the checked state back after a vetoed change, without telling the listener. */
    public void i(boolean checked) {
        b listener = changeListener;
        j(null);
        setChecked(checked);
        j(listener);
    }

    /** Sets the change listener; null removes it. */
    public void j(final b listener) {
        changeListener = listener;
        setOnCheckedChangeListener(listener == null ? null : (view, checked) -> listener.a(this, checked));
    }
}
