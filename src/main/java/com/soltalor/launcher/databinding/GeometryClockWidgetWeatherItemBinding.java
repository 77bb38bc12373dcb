/*
 * Holds the two weather-section views as final fields, each set once by the protected constructor
 * that GeometryClockWidgetWeatherItemBindingImpl calls.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data-binding base for the weather section of the geometry clock widget.
 */
public abstract class GeometryClockWidgetWeatherItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView weatherBackground;

  @NonNull
  public final TextView weatherText;

  /**
   * Here parameter order matches slot order: the Impl passes slot 1 as weatherBackground and slot
   * 2 as weatherText.
   */
  protected GeometryClockWidgetWeatherItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView weatherBackground, TextView weatherText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.weatherBackground = weatherBackground;
    this.weatherText = weatherText;
  }
}
