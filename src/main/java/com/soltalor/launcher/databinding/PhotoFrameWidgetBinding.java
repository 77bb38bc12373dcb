/*
 * Implements ViewBinding by returning its private PhotoFrameWrapView field, typed as that custom
 * view, from getRoot; no other views are held.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.PhotoFrameWrapView;

public final class PhotoFrameWidgetBinding implements ViewBinding {
    @NonNull
    private PhotoFrameWrapView rootView;

    @NonNull
    @Override
    public PhotoFrameWrapView getRoot() {
        return rootView;
    }

}
