/*
 * Implements ViewBinding by returning its private FrameLayout field from getRoot; the class holds
 * no other view references.
 */
package com.soltalor.launcher.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class QuickactionitemBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

}
