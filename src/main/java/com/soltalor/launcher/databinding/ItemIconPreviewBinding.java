/*
 * View binding returning its FrameLayout root from getRoot, typed as FrameLayout.
 */
package com.soltalor.launcher.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemIconPreviewBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
