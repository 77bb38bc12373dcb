/*
 * Implements ViewBinding by returning its private RollPhotoLibWrapView field, typed as that custom
 * view, from getRoot; no other views are held.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.RollPhotoLibWrapView;

public final class RollPhotoLibWidgetViewBinding implements ViewBinding {
    @NonNull
    private RollPhotoLibWrapView rootView;

    @NonNull
    @Override
    public RollPhotoLibWrapView getRoot() {
        return rootView;
    }

}
