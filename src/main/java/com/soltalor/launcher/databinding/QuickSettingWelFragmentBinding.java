/*
 * Implements ViewBinding by returning its private androidx ConstraintLayout field from getRoot;
 * the class holds no other view references.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class QuickSettingWelFragmentBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
