package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the theme page: title, theme list and the next button (id S4, whose click
 * the hosting activity handles).
 */
public abstract class ThemeSelectLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textThree;

  protected ThemeSelectLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, TextView textOne, TextView textThree) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.textOne = textOne;
    this.textThree = textThree;
  }
}
