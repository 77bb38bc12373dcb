package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Data-binding base for one clock style tile: the preview image and the selection mark.
 */
public abstract class WidgetThemesItemLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iv;

  @NonNull
  public final ImageView selectedMark;

  protected WidgetThemesItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iv, ImageView selectedMark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iv = iv;
    this.selectedMark = selectedMark;
  }

  /**
   * Inflates without a parent, so the caller sets the root's layout params.
   */
  @NonNull
  public static WidgetThemesItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<WidgetThemesItemLayoutBinding>inflateInternal(inflater, R.layout.widget_themes_item_layout, null, false, DataBindingUtil.getDefaultComponent());
  }
}
