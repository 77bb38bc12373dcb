package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the icon size page: a preview with an icon row, the size SeekBar and the
 * next button (id W1, whose click the hosting activity handles).
 */
public abstract class ThemeIconSizeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView labelThird;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView shapeImage;

  @NonNull
  public final SeekBar sizeSeekBar;

  protected ThemeIconSizeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView labelThird, RecyclerView recyclerView, ImageView shapeImage, SeekBar sizeSeekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelThird = labelThird;
    this.recyclerView = recyclerView;
    this.shapeImage = shapeImage;
    this.sizeSeekBar = sizeSeekBar;
  }
}
