/*
 * Holds the calendar layout's eight views as public final fields, set once by the constructor from
 * the subclass's mapped bindings array, and creates instances through the two static inflate
 * overloads. Since the layout binds no data, these fields are the only route to its views.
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
 * Data-binding base for the three-day calendar: yesterday, today (two TextClocks) and tomorrow,
 * each with its weekday.
 */
public abstract class ColorSimpleCalendarWidgetLayout2Binding extends ViewDataBinding {
  @NonNull
  public final TextClock clock;

  /**
   * The root view; the Impl passes slot 0 of its bindings array here and clears its tag
   * afterwards.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView nextDate;

  @NonNull
  public final TextView nextWeekday;

  @NonNull
  public final TextView prevDate;

  @NonNull
  public final TextView prevWeekday;

  @NonNull
  public final TextClock secondClock;

  @NonNull
  public final TextView weekday;

  /**
   * _localFieldCount is how many observed fields the binding tracks; the Impl passes 0 because
   * nothing is observed.
   */
  protected ColorSimpleCalendarWidgetLayout2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextClock clock, ConstraintLayout constraintLayout, TextView nextDate, TextView nextWeekday,
      TextView prevDate, TextView prevWeekday, TextClock secondClock, TextView weekday) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clock = clock;
    this.constraintLayout = constraintLayout;
    this.nextDate = nextDate;
    this.nextWeekday = nextWeekday;
    this.prevDate = prevDate;
    this.prevWeekday = prevWeekday;
    this.secondClock = secondClock;
    this.weekday = weekday;
  }

  /**
   * Shortcut for the four-argument form; root and attachToRoot behave as in
   * LayoutInflater.inflate.
   */
  @NonNull
  public static ColorSimpleCalendarWidgetLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With no component given, the app-wide default from DataBindingUtil is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * component may be null; the returned binding's view fields belong to the newly inflated layout.
   */
  @NonNull
  public static ColorSimpleCalendarWidgetLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.color_simple_calendar_widget_layout_2 and the mapper builds the matching Impl.
    return ViewDataBinding.<ColorSimpleCalendarWidgetLayout2Binding>inflateInternal(inflater, R.layout.color_simple_calendar_widget_layout_2, root, attachToRoot, component);
  }
}
