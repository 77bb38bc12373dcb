package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the roll photo edit screen. The field names are the short ones its caller
 * uses; RollPhotoEditActivityLayoutBindingImpl passes the views in this constructor's order.
 */
public abstract class RollPhotoEditActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout a;

  /**
   * The save button.
   */
  @NonNull
  public final LinearLayout b;

  /**
   * The full-screen photo pager, shown over the editor.
   */
  @NonNull
  public final ConstraintLayout c;

  /**
   * Page counter of the pager ("1/5").
   */
  @NonNull
  public final TextView d;

  /**
   * The photo pager.
   */
  @NonNull
  public final RecyclerView e;

  /**
   * Date of the photo on show.
   */
  @NonNull
  public final TextView f;

  /**
   * Holds the option rows the activity inflates.
   */
  @NonNull
  public final LinearLayout g;

  @NonNull
  public final ImageView h;

  @NonNull
  public final CheckBox i;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final NestedScrollView k;

  /**
   * Holds the widget preview.
   */
  @NonNull
  public final LinearLayout l;

  @NonNull
  public final RelativeLayout m;

  @NonNull
  public final TextView n;

  @NonNull
  public final TextView o;

  protected RollPhotoEditActivityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout a, LinearLayout b, ConstraintLayout c, TextView d, RecyclerView e, TextView f,
      LinearLayout g, ImageView h, CheckBox i, ConstraintLayout rootLayout, NestedScrollView k,
      LinearLayout l, RelativeLayout m, TextView n, TextView o) {
    super(_bindingComponent, _root, _localFieldCount);
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
    this.rootLayout = rootLayout;
    this.k = k;
    this.l = l;
    this.m = m;
    this.n = n;
    this.o = o;
  }
}
