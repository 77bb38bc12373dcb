/*
 * Implements ViewBinding by returning its private TextView field from getRoot; the class holds no
 * other view references.
 */
package com.soltalor.launcher.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreferenceCategoryLayoutBinding implements ViewBinding {
    @NonNull
    private TextView rootView;

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

}
