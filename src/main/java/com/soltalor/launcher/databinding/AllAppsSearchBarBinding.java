/*
 * Holds a FrameLayout as the binding's root view and returns it through getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class AllAppsSearchBarBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
