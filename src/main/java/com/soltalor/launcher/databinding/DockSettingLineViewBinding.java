/*
 * Wraps an already inflated view as a ViewBinding. bind is the only way to create one and rejects
 * a null view with NullPointerException, and getRoot returns the view it was given.
 */
package com.soltalor.launcher.databinding;

import android.view.View;

public final class DockSettingLineViewBinding implements androidx.viewbinding.ViewBinding {

    private final View rootView;
                
    @Override
    public final View getRoot() {
        return rootView;
    }
    private DockSettingLineViewBinding(View view) {
        rootView = view;
    }

                    public static DockSettingLineViewBinding bind(View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        return new DockSettingLineViewBinding(view);
    }
}
