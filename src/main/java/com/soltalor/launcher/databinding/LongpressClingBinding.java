/*
 * Implements ViewBinding by returning its private View field from getRoot; the class holds no
 * other references.
 */
package com.soltalor.launcher.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LongpressClingBinding implements ViewBinding {
    @NonNull
    private View rootView;

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

}
