/*
 * Declares the abstract data binding for the theme icon shape item layout: the constructor stores
 * five views in final public fields, and the static inflate methods inflate
 * R.layout.theme_icon_shape_item_2 through ViewDataBinding.inflateInternal and return the result
 * as this type. The three-argument inflate supplies DataBindingUtil's default component and
 * forwards to the four-argument one.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class ThemeIconShapeItem2Binding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final ShapeableImageView shapeImage;

  /**
   * Receives views that the concrete subclass has already looked up; the local field count goes
   * straight to ViewDataBinding.
   */
  protected ThemeIconShapeItem2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, RecyclerView recyclerView, ConstraintLayout container,
      RadioButton radioButton, ShapeableImageView shapeImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.recyclerView = recyclerView;
    this.container = container;
    this.radioButton = radioButton;
    this.shapeImage = shapeImage;
  }

  @NonNull
  public static ThemeIconShapeItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent returns whatever component was set globally, or null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot follows LayoutInflater: when it is true and root is non-null, the inflated item
   * is added to root.
   */
  @NonNull
  public static ThemeIconShapeItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only while R.layout.theme_icon_shape_item_2 is bound to this class or a
    // subclass.
    return (ThemeIconShapeItem2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.theme_icon_shape_item_2, root, attachToRoot, component);
  }
}
