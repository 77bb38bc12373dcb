/*
 * Holds typed references to the views of one theme card so callers reach them without
 * findViewById. The concrete binding finds each view by its id, casts it and passes it through the
 * constructor. After that the fields never change.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for one theme card: thumbnail, icon preview grid, check box and title.
 */
public abstract class ThemeSelectItemLayoutBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Unlike the other fields, this is the card's root view itself: the concrete binding passes slot
   * 0 of its mapped views here and clears that view's tag through this field.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView titleText;

  protected ThemeSelectItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, RecyclerView recyclerView, ConstraintLayout rootLayout, ImageView thumbnail,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
    this.thumbnail = thumbnail;
    this.titleText = titleText;
  }
}
