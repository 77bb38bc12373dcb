/*
 * Declares the data-binding type for color_clock_widget_layout, exposing an AnalogClock, the
 * ConstraintLayout, one ImageView and two TextClocks as final fields set once by the constructor.
 * Both inflate overloads lead to ViewDataBinding.inflateInternal with that layout id, and the
 * library then creates the matching concrete subclass. The three-argument overload fills in
 * DataBindingUtil's default DataBindingComponent, and the four-argument one takes a
 * caller-supplied component instead.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

public abstract class ColorClockWidgetLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AnalogClock clock;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextClock firstClock;

  @NonNull
  public final TextClock secondClock;

  /**
   * Protected, so only a generated subclass builds it after mapping the views; each view argument
   * is stored as given, and _localFieldCount is passed to ViewDataBinding as the number of
   * observable fields that subclass tracks.
   */
  protected ColorClockWidgetLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AnalogClock clock, ConstraintLayout rootLayout, ImageView image, TextClock firstClock,
      TextClock secondClock) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clock = clock;
    this.rootLayout = rootLayout;
    this.image = image;
    this.firstClock = firstClock;
    this.secondClock = secondClock;
  }

  @NonNull
  public static ColorClockWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  public static ColorClockWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, Object component) {
    // attachToParent is passed through unchanged, so inflateInternal decides whether the new root
    // is added to parent.
    return ViewDataBinding.<ColorClockWidgetLayoutBinding>inflateInternal(inflater, R.layout.color_clock_widget_layout, parent, attachToParent, component);
  }
}
