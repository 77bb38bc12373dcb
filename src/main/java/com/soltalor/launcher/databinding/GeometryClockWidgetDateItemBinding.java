/*
 * Holds the three date-section views as final fields, each set once by the protected constructor
 * that GeometryClockWidgetDateItemBindingImpl calls.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data-binding base for the date section of the geometry clock widget.
 */
public abstract class GeometryClockWidgetDateItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView dateBackground;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView dateTitleText;

  /**
   * Parameters run in name order: the Impl passes slot 3 as dateText and slot 2 as dateTitleText,
   * so swapping the two TextViews would compile but show the wrong views.
   */
  protected GeometryClockWidgetDateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView dateBackground, TextView dateText, TextView dateTitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateBackground = dateBackground;
    this.dateText = dateText;
    this.dateTitleText = dateTitleText;
  }
}
