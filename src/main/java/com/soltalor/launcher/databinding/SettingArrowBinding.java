/*
 * Implements ViewBinding by returning its private ImageView field from getRoot; the class holds no
 * other references.
 */
package com.soltalor.launcher.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SettingArrowBinding implements ViewBinding {
    @NonNull
    private ImageView rootView;

    @NonNull
    @Override
    public ImageView getRoot() {
        return rootView;
    }

}
