/*
 * Holds the four views of the clock section as final fields, each set once by the protected
 * constructor that GeometryClockWidgetClockItemBindingImpl calls with the views it mapped from the
 * root.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data-binding base for the clock section of the geometry clock widget.
 */
public abstract class GeometryClockWidgetClockItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView clockBackground;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final TextView clockSubText;

  @NonNull
  public final TextView timeText;

  /**
   * Parameters run in name order, not slot order: the Impl passes slot 4 as clockSubText and slot
   * 3 as timeText, and a swapped same-typed pair would still compile.
   */
  protected GeometryClockWidgetClockItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView clockBackground, ImageView clockIcon, TextView clockSubText, TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clockBackground = clockBackground;
    this.clockIcon = clockIcon;
    this.clockSubText = clockSubText;
    this.timeText = timeText;
  }
}
