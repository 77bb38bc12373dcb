/*
 * Implements ViewBinding by returning its private ProgressBar field from getRoot; the class holds
 * no other view references.
 */
package com.soltalor.launcher.databinding;

import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SidebarLoadingBinding implements ViewBinding {
    @NonNull
    private ProgressBar rootView;

    @NonNull
    @Override
    public ProgressBar getRoot() {
        return rootView;
    }

}
