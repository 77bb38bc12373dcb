/*
 * Implements ViewBinding by returning the EffectContainerView stored in root, typed more narrowly
 * than View.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.view.EffectContainerView;

public final class EffectViewBinding implements androidx.viewbinding.ViewBinding {

    private EffectContainerView root;
                      
    @Override
    public final EffectContainerView getRoot() {
        return root;
    }
}
