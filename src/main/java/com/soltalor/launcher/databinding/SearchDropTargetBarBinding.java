/*
 * Implements ViewBinding by returning its private SearchDropTargetBar field, typed as that
 * launcher view, from getRoot; no other references.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.SearchDropTargetBar;

public final class SearchDropTargetBarBinding implements ViewBinding {
    @NonNull
    private SearchDropTargetBar rootView;

    @NonNull
    @Override
    public SearchDropTargetBar getRoot() {
        return rootView;
    }

}
