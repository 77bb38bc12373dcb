/*
 * Keeps a LiuDigtalClock as this binding's root view and returns that field from getRoot.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.weather.widget.LiuDigtalClock;

public final class AppCustomWeatherWidgetBinding implements ViewBinding {
  private LiuDigtalClock rootView;

  @Override
  public LiuDigtalClock getRoot() {
    return rootView;
  }

}
