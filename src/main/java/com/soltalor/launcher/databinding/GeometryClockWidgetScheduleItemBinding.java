/*
 * Holds the three schedule-section views as final fields, each set once by the protected
 * constructor that GeometryClockWidgetScheduleItemBindingImpl calls with its mapped views.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the schedule section: the event list, or a prompt for calendar access.
 */
public abstract class GeometryClockWidgetScheduleItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView permissionText;

  @NonNull
  public final ImageView scheduleBackground;

  /**
   * Neither this class nor its Impl attaches an adapter or layout manager to this list.
   */
  @NonNull
  public final RecyclerView scheduleList;

  /**
   * Parameters run in name order, so the Impl supplies slots 3, 1 and 2 in that turn.
   */
  protected GeometryClockWidgetScheduleItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView permissionText, ImageView scheduleBackground, RecyclerView scheduleList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.permissionText = permissionText;
    this.scheduleBackground = scheduleBackground;
    this.scheduleList = scheduleList;
  }
}
