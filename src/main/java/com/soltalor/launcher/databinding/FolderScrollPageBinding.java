/*
 * Implements ViewBinding with getRoot returning the FolderScrollView stored in root, under its own
 * type.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.folder.FolderScrollView;

public final class FolderScrollPageBinding implements androidx.viewbinding.ViewBinding {

    private FolderScrollView root;
                      
    @Override
    public final FolderScrollView getRoot() {
        return root;
    }
}
