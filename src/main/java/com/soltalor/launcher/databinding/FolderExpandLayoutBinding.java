/*
 * Exposes the FolderExpandLayout held in root as this ViewBinding's root view, keeping its
 * specific type.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.folder.FolderExpandLayout;

public final class FolderExpandLayoutBinding implements androidx.viewbinding.ViewBinding {

    private FolderExpandLayout root;
                      
    @Override
    public final FolderExpandLayout getRoot() {
        return root;
    }
}
