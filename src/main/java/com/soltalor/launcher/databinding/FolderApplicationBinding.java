/*
 * Implements ViewBinding with getRoot returning the BubbleTextView kept in root, so callers get
 * its specific type.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.BubbleTextView;

public final class FolderApplicationBinding implements androidx.viewbinding.ViewBinding {

    private BubbleTextView root;
                      
    @Override
    public final BubbleTextView getRoot() {
        return root;
    }
}
