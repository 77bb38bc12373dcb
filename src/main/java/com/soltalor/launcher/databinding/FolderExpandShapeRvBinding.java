/*
 * getRoot hands back the ConstraintLayout stored in root, which is how this class meets
 * ViewBinding.
 */
package com.soltalor.launcher.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class FolderExpandShapeRvBinding implements androidx.viewbinding.ViewBinding {

    private ConstraintLayout root;
                      
    @Override
    public final ConstraintLayout getRoot() {
        return root;
    }
}
