/*
 * Exposes the FrameLayout held in root as this ViewBinding's root view, returned by getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.FrameLayout;

public final class DockPreviewItemBinding implements androidx.viewbinding.ViewBinding {

    private FrameLayout root;
                      
    @Override
    public final FrameLayout getRoot() {
        return root;
    }
}
