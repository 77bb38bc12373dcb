/*
 * Exposes the LinearLayout held in root through getRoot, satisfying the ViewBinding interface.
 */
package com.soltalor.launcher.databinding;

import android.widget.LinearLayout;

public final class EdititemRollPhotosBinding implements androidx.viewbinding.ViewBinding {

    private LinearLayout root;
                      
    @Override
    public final LinearLayout getRoot() {
        return root;
    }
}
