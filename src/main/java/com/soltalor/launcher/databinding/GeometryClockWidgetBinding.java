/*
 * Declares the typed binding for the geometry_clock_widget layout, holding four sub-bindings for
 * its clock, date, schedule and weather sections, which a subclass supplies through the protected
 * constructor. Both inflate overloads end in inflateInternal with that layout. The shorter
 * overload uses DataBindingUtil's default component.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

public abstract class GeometryClockWidgetBinding extends ViewDataBinding {
  @NonNull
  public final GeometryClockWidgetClockItemBinding clockLayout;

  @NonNull
  public final GeometryClockWidgetDateItemBinding dateLayout;

  @NonNull
  public final GeometryClockWidgetScheduleItemBinding scheduleLayout;

  @NonNull
  public final GeometryClockWidgetWeatherItemBinding weatherLayout;

  protected GeometryClockWidgetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GeometryClockWidgetClockItemBinding clockLayout, GeometryClockWidgetDateItemBinding dateLayout,
      GeometryClockWidgetScheduleItemBinding scheduleLayout,
      GeometryClockWidgetWeatherItemBinding weatherLayout) {
    // The superclass records the component, root view and observable field count before the
    // sub-bindings are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.clockLayout = clockLayout;
    this.dateLayout = dateLayout;
    this.scheduleLayout = scheduleLayout;
    this.weatherLayout = weatherLayout;
  }

  @NonNull
  public static GeometryClockWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component from DataBindingUtil and delegates to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GeometryClockWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
    return ViewDataBinding.<GeometryClockWidgetBinding>inflateInternal(inflater, R.layout.geometry_clock_widget, root, attachToRoot, _bindingComponent);
  }
}
