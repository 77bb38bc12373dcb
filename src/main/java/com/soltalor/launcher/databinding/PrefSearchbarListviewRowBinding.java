/*
 * Implements ViewBinding by returning its private LinearLayout field from getRoot; the class holds
 * no other view references.
 */
package com.soltalor.launcher.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PrefSearchbarListviewRowBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

}
