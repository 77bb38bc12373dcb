/*
 * Implements ViewBinding by returning its private SlidingMenu field, typed as that menu view, from
 * getRoot; no other references.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.slidingmenu.lib.SlidingMenu;

public final class SlidingmenumainBinding implements ViewBinding {
    @NonNull
    private SlidingMenu rootView;

    @NonNull
    @Override
    public SlidingMenu getRoot() {
        return rootView;
    }

}
