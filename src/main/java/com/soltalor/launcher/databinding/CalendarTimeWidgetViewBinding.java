/*
 * Holds a CalendarTimeWeatherWrapView as the binding's root view and returns that field from
 * getRoot with its own type.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.CalendarTimeWeatherWrapView;

public final class CalendarTimeWidgetViewBinding implements ViewBinding {
  private CalendarTimeWeatherWrapView rootView;

  @Override
  public CalendarTimeWeatherWrapView getRoot() {
    return rootView;
  }

}
