package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the icon shape page of the theme guide: a preview with an icon row, the
 * shape grid and the confirm button.
 */
public abstract class ThemeIconShapeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final RecyclerView previewRecycler;

  @NonNull
  public final RecyclerView shapeRecycler;

  protected ThemeIconShapeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView confirmButton, FrameLayout contentLayout, ImageView previewImage,
      RecyclerView previewRecycler, RecyclerView shapeRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.contentLayout = contentLayout;
    this.previewImage = previewImage;
    this.previewRecycler = previewRecycler;
    this.shapeRecycler = shapeRecycler;
  }
}
