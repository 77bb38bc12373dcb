/*
 * Holds the layout's root, its TextClock and its TextView as public final fields, set once in the
 * constructor. Instances come from two static inflate overloads that pass the layout id to
 * ViewDataBinding, which creates the concrete Impl.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Data-binding base for the calendar with one TextClock and a weekday label.
 */
public abstract class ColorSimpleCalendarWidgetLayout3Binding extends ViewDataBinding {
  /**
   * The root view; the Impl passes bindings slot 0 here and clears its tag after this constructor
   * runs.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextClock textClock;

  @NonNull
  public final TextView textView;

  /**
   * The Impl passes 0 for _localFieldCount, since the layout observes no fields, and hands over
   * the views in slot order 0, 1 and 2.
   */
  protected ColorSimpleCalendarWidgetLayout3Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, TextClock textClock, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.textClock = textClock;
    this.textView = textView;
  }

  /**
   * Same as the four-argument form with DataBindingUtil's default component; when attachToRoot is
   * true the inflated view is added to root.
   */
  @NonNull
  public static ColorSimpleCalendarWidgetLayout3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With no component given, the app-wide default from DataBindingUtil is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ColorSimpleCalendarWidgetLayout3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.color_simple_calendar_widget_layout_3 and the mapper builds the matching Impl.
    return ViewDataBinding.<ColorSimpleCalendarWidgetLayout3Binding>inflateInternal(inflater, R.layout.color_simple_calendar_widget_layout_3, root, attachToRoot, component);
  }
}
