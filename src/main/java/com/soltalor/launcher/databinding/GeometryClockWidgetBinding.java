package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Holds the four included item bindings. Each is set once at construction and marked non-null.
 */
public abstract class GeometryClockWidgetBinding extends ViewDataBinding {
  @NonNull
  public final GeometryClockWidgetClockItemBinding clockItem;

  @NonNull
  public final GeometryClockWidgetDateItemBinding dateItem;

  @NonNull
  public final GeometryClockWidgetScheduleItemBinding scheduleItem;

  @NonNull
  public final GeometryClockWidgetWeatherItemBinding weatherItem;

  protected GeometryClockWidgetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GeometryClockWidgetClockItemBinding clockItem, GeometryClockWidgetDateItemBinding dateItem,
      GeometryClockWidgetScheduleItemBinding scheduleItem,
      GeometryClockWidgetWeatherItemBinding weatherItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clockItem = clockItem;
    this.dateItem = dateItem;
    this.scheduleItem = scheduleItem;
    this.weatherItem = weatherItem;
  }

  @NonNull
  public static GeometryClockWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GeometryClockWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
    // When attachToRoot is true, the inflated layout is added to root. Otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<GeometryClockWidgetBinding>inflateInternal(inflater, R.layout.p0, root, attachToRoot, _bindingComponent);
  }
}
