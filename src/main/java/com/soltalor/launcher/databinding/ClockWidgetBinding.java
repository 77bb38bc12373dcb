/*
 * Keeps an AnalogClock as the binding's root view and returns that field from getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.AnalogClock;

import androidx.viewbinding.ViewBinding;

public final class ClockWidgetBinding implements ViewBinding {
  private AnalogClock rootView;

  @Override
  public AnalogClock getRoot() {
    return rootView;
  }

}
