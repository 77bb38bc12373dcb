/*
 * Implements ViewBinding by returning the TextView stored in root from getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.TextView;

public final class FolderTextTabBinding implements androidx.viewbinding.ViewBinding {

    private TextView root;
                      
    @Override
    public final TextView getRoot() {
        return root;
    }
}
