/*
 * Holds seven views of the icon shape page as final fields; the protected constructor assigns each
 * one once and adds no behaviour of its own, so a subclass must supply every view.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the icon shape page. ThemeIconShape2layoutBindingImpl passes the views in
 * the order of this constructor.
 */
public abstract class ThemeIconShape2layoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  /**
   * No adapter is set on the shape list in this class.
   */
  @NonNull
  public final RecyclerView shapeList;

  @NonNull
  public final TextView description;

  /**
   * Groups settingsButton and applyButton, shown instead of selectButton.
   */
  @NonNull
  public final Group settingsLayout;

  @NonNull
  public final TextView settingsButton;

  @NonNull
  public final TextView selectButton;

  @NonNull
  public final TextView applyButton;

  /**
   * Five parameters are TextViews, so passing them in the wrong order still compiles but binds the
   * wrong views; callers must keep this exact order.
   */
  protected ThemeIconShape2layoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, RecyclerView shapeList, TextView description, Group settingsLayout,
      TextView settingsButton, TextView selectButton, TextView applyButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.shapeList = shapeList;
    this.description = description;
    this.settingsLayout = settingsLayout;
    this.settingsButton = settingsButton;
    this.selectButton = selectButton;
    this.applyButton = applyButton;
  }
}
