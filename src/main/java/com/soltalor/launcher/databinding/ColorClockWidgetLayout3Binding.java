/*
 * Declares the data-binding type for color_clock_widget_layout_3, exposing its AnalogClock,
 * ConstraintLayout and one ImageView as final fields set once by the constructor. Both inflate
 * overloads reach ViewDataBinding.inflateInternal with that layout id, where the library creates
 * the concrete subclass. The three-argument form supplies DataBindingUtil's default component.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

public abstract class ColorClockWidgetLayout3Binding extends ViewDataBinding {
  @NonNull
  public final AnalogClock clock;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView image;

  /**
   * Protected, so only a subclass such as ColorClockWidgetLayout3BindingImpl creates it once the
   * views are mapped; _localFieldCount counts the observable fields that subclass tracks.
   */
  protected ColorClockWidgetLayout3Binding(Object _bindingComponent, View _root, int _localFieldCount,
      AnalogClock clock, ConstraintLayout rootLayout, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clock = clock;
    this.rootLayout = rootLayout;
    this.image = image;
  }

  @NonNull
  public static ColorClockWidgetLayout3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  public static ColorClockWidgetLayout3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, Object component) {
    // attachToParent is passed through, leaving inflateInternal to decide whether the root is
    // added to parent.
    return ViewDataBinding.<ColorClockWidgetLayout3Binding>inflateInternal(inflater, R.layout.color_clock_widget_layout_3, parent, attachToParent, component);
  }
}
