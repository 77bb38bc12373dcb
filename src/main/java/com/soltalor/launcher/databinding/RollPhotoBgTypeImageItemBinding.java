/*
 * Implements ViewBinding by returning its private ShapeableImageView field, a Material image view,
 * from getRoot; no other views are held.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

public final class RollPhotoBgTypeImageItemBinding implements ViewBinding {
    @NonNull
    private ShapeableImageView rootView;

    @NonNull
    @Override
    public ShapeableImageView getRoot() {
        return rootView;
    }

}
