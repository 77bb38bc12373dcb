/*
 * Implements ViewBinding by returning the FreeStyleWrapView kept in root, typed as
 * FreeStyleWrapView instead of View.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.widget.custom.FreeStyleWrapView;

public final class FreeStyleWrapWidgetBinding implements androidx.viewbinding.ViewBinding {

    private FreeStyleWrapView root;
                      
    @Override
    public final FreeStyleWrapView getRoot() {
        return root;
    }
}
