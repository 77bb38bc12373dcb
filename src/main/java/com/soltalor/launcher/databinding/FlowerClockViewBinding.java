/*
 * Exposes the FlowerClockView held in root as this ViewBinding's root view through getRoot.
 */
package com.soltalor.launcher.databinding;

import com.soltalor.launcher.widget.custom.FlowerClockView;

public final class FlowerClockViewBinding implements androidx.viewbinding.ViewBinding {

    private FlowerClockView root;
                      
    @Override
    public final FlowerClockView getRoot() {
        return root;
    }
}
