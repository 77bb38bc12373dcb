/*
 * Exposes the FolderBgImageView held in root as the ViewBinding root, typed as FolderBgImageView.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.graphics.FolderBgImageView;

public final class FolderBackgroundBinding implements androidx.viewbinding.ViewBinding {

    private FolderBgImageView root;
                      
    @Override
    public final FolderBgImageView getRoot() {
        return root;
    }
}
