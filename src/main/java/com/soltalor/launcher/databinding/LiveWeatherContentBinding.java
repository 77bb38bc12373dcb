/*
 * Implements ViewBinding by returning its private GridView field from getRoot; the class holds no
 * other references.
 */
package com.soltalor.launcher.databinding;

import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LiveWeatherContentBinding implements ViewBinding {
    @NonNull
    private GridView rootView;

    @NonNull
    @Override
    public GridView getRoot() {
        return rootView;
    }

}
