/*
 * Holds a ClockFreeStyleView as this binding's root view and returns it from getRoot, typed as
 * ClockFreeStyleView.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.ClockFreeStyleView;

public final class ClockFreeStyleWidgetBinding implements ViewBinding {
  private ClockFreeStyleView rootView;

  @Override
  public ClockFreeStyleView getRoot() {
    return rootView;
  }

}
