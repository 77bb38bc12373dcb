/*
 * Implements ViewBinding by returning the FolderIcon kept in root, typed as FolderIcon.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.FolderIcon;

public final class FolderIconBinding implements androidx.viewbinding.ViewBinding {

    private FolderIcon root;
                      
    @Override
    public final FolderIcon getRoot() {
        return root;
    }
}
