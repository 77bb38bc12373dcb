/*
 * Holds the four views of the calendar layout with the decorator image and inflates that layout
 * through ViewDataBinding. Both inflate overloads end in inflateInternal, and the three-argument
 * one passes DataBindingUtil's default component. The subclass assigns every final field once, in
 * its constructor, so the views stay fixed for the binding's life.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Data-binding base for the calendar with a decorator image and two TextClocks (month and day);
 * the root ConstraintLayout is also a field.
 */
public abstract class ColorSimpleCalendarWidgetLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextClock clock;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextClock secondClock;

  /**
   * _localFieldCount sizes the table of observed fields; the Impl passes 0 because it watches
   * none. The view parameters arrive already cast from the mapped slots.
   */
  protected ColorSimpleCalendarWidgetLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextClock clock, ConstraintLayout constraintLayout, ImageView imageView, TextClock secondClock) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clock = clock;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.secondClock = secondClock;
  }

  /**
   * With attachToRoot true the inflated view is added to root; root may be null only when
   * attachToRoot is false.
   */
  @NonNull
  public static ColorSimpleCalendarWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ColorSimpleCalendarWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.color_simple_calendar_widget_layout and the mapper builds the matching Impl.
    return ViewDataBinding.<ColorSimpleCalendarWidgetLayoutBinding>inflateInternal(inflater, R.layout.color_simple_calendar_widget_layout, root, attachToRoot, component);
  }
}
