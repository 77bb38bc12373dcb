/*
 * View binding whose getRoot hands back the held root typed as FlowerWeatherWrapView, not a plain
 * View.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.FlowerWeatherWrapView;

public final class FlowerCustomWeatherWidgetWrapBinding implements ViewBinding {
  private FlowerWeatherWrapView rootView;

  @Override
  public FlowerWeatherWrapView getRoot() {
    return rootView;
  }

}
