package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * View binding for a custom widget child: the layout is a ShapeableImageView and nothing else.
 */
public final class CustomWidgetShapeImageViewChildBinding implements ViewBinding {
  @NonNull
  private final ShapeableImageView rootView;

  private CustomWidgetShapeImageViewChildBinding(@NonNull ShapeableImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomWidgetShapeImageViewChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root, not the parent.
    View root = inflater.inflate(R.layout.custom_widget_shape_image_view_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomWidgetShapeImageViewChildBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new CustomWidgetShapeImageViewChildBinding((ShapeableImageView) rootView);
  }
}
