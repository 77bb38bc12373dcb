/*
 * Holds a LoadingCircle as this binding's root view and returns it from getRoot, typed as
 * LoadingCircle.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.afastview.LoadingCircle;

public final class ClearLoadingCircleBinding implements ViewBinding {
  private LoadingCircle rootView;

  @Override
  public LoadingCircle getRoot() {
    return rootView;
  }

}
