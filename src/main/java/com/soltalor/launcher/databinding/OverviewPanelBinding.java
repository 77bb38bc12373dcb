/*
 * Implements ViewBinding by returning its private OverviewPanel field from getRoot; the class
 * holds no other view references.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.OverviewPanel;

public final class OverviewPanelBinding implements ViewBinding {
    @NonNull
    private OverviewPanel rootView;

    @NonNull
    @Override
    public OverviewPanel getRoot() {
        return rootView;
    }

}
