/*
 * Implements ViewBinding by returning its private PageIndicator field from getRoot; the class
 * holds no other view references.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.midelor.PageIndicator;

public final class PageHideAppsIndicatorBinding implements ViewBinding {
    @NonNull
    private PageIndicator rootView;

    @NonNull
    @Override
    public PageIndicator getRoot() {
        return rootView;
    }

}
