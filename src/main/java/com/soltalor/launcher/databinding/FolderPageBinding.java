/*
 * Exposes the CellLayout held in root as the root view of this ViewBinding.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.CellLayout;

public final class FolderPageBinding implements androidx.viewbinding.ViewBinding {

    private CellLayout root;
                      
    @Override
    public final CellLayout getRoot() {
        return root;
    }
}
