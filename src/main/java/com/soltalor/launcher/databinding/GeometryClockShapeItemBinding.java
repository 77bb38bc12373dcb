/*
 * Holds the seven ImageViews of the shape preset row and inflates
 * R.layout.geometry_clock_shape_item through ViewDataBinding. The subclass assigns each final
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
 * Data-binding base for one shape preset row: three shape images, a random marker over each,
 * and the selection mark.
 */
public abstract class GeometryClockShapeItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView selectedMark;

  @NonNull
  public final ImageView shape1;

  @NonNull
  public final ImageView random1;

  @NonNull
  public final ImageView shape2;

  @NonNull
  public final ImageView random2;

  @NonNull
  public final ImageView shape3;

  @NonNull
  public final ImageView random3;

  /**
   * Every view parameter is an ImageView, so the compiler cannot catch a mismatch with the
   * subclass; the order here must match the order in which it passes its cast views.
   */
  protected GeometryClockShapeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView selectedMark, ImageView shape1, ImageView random1, ImageView shape2,
      ImageView random2, ImageView shape3, ImageView random3) {
    // _localFieldCount sizes the observed-field table before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.selectedMark = selectedMark;
    this.shape1 = shape1;
    this.random1 = random1;
    this.shape2 = shape2;
    this.random2 = random2;
    this.shape3 = shape3;
    this.random3 = random3;
  }

  @NonNull
  public static GeometryClockShapeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever was set on DataBindingUtil, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GeometryClockShapeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.geometry_clock_shape_item and the mapper builds the matching Impl.
    return ViewDataBinding.<GeometryClockShapeItemBinding>inflateInternal(inflater, R.layout.geometry_clock_shape_item, root, attachToRoot, component);
  }
}
