package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.R;

/**
 * View binding for a custom widget child: the layout is an ImageView and nothing else.
 */
public final class CustomWidgetImageViewChildBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private CustomWidgetImageViewChildBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomWidgetImageViewChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root, not the parent.
    View root = inflater.inflate(R.layout.custom_widget_image_view_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomWidgetImageViewChildBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new CustomWidgetImageViewChildBinding((ImageView) rootView);
  }
}
