/*
 * Implements ViewBinding by returning its private RelativeLayout field from getRoot; the class
 * holds no other view references.
 */
package com.soltalor.launcher.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TabItemBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

}
