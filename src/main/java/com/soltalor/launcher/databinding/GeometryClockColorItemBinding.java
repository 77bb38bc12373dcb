/*
 * Holds the seven ImageViews of the color preset row and inflates
 * R.layout.geometry_clock_color_item through ViewDataBinding. The subclass assigns each final
 * field once, in its constructor, from the views it maps. Both inflate overloads reach
 * inflateInternal, and the shorter one supplies DataBindingUtil's default component.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Data-binding base for one color preset row: three color images, a random marker over each,
 * and the selection mark.
 */
public abstract class GeometryClockColorItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView selectedMark;

  @NonNull
  public final ImageView color1;

  @NonNull
  public final ImageView random1;

  @NonNull
  public final ImageView color2;

  @NonNull
  public final ImageView random2;

  @NonNull
  public final ImageView color3;

  @NonNull
  public final ImageView random3;

  /**
   * Parameter order is the contract with the subclass, which passes cast views in exactly this
   * order. All seven are ImageViews, so a reorder on one side only would compile and silently swap
   * views.
   */
  protected GeometryClockColorItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView selectedMark, ImageView color1, ImageView random1, ImageView color2,
      ImageView random2, ImageView color3, ImageView random3) {
    // _localFieldCount sizes the observed-field table before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.selectedMark = selectedMark;
    this.color1 = color1;
    this.random1 = random1;
    this.color2 = color2;
    this.random2 = random2;
    this.color3 = color3;
    this.random3 = random3;
  }

  @NonNull
  public static GeometryClockColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever was set on DataBindingUtil, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GeometryClockColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.geometry_clock_color_item and the mapper builds the matching Impl.
    return ViewDataBinding.<GeometryClockColorItemBinding>inflateInternal(inflater, R.layout.geometry_clock_color_item, root, attachToRoot, component);
  }
}
