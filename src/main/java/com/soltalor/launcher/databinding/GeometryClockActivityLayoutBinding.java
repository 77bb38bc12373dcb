/*
 * Keeps public, final references to the views of the geometry clock settings screen. The protected
 * constructor sets each reference once from the views its subclass maps. The class binds no data
 * itself; observing, rebinding and root tagging come from ViewDataBinding. Callers use these
 * fields to reach the clock preview, the color and shape lists, and the weather and alarm tabs.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the geometry clock settings screen. GeometryClockActivityLayoutBindingImpl
 * passes the views in the order of this constructor.
 */
public abstract class GeometryClockActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView weatherIcon;

  @NonNull
  public final ImageView alarmIcon;

  /**
   * Like shapeList, it gets no adapter or layout manager here, so it stays empty until its owner
   * sets both.
   */
  @NonNull
  public final RecyclerView colorList;

  @NonNull
  public final ImageView loading;

  /** The widget preview. */
  @NonNull
  public final com.soltalor.launcher.widget.custom.GeometryClockView preview;

  @NonNull
  public final ImageView weatherView;

  @NonNull
  public final ImageView alarmView;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View colorMask;

  @NonNull
  public final FrameLayout topPanel;

  @NonNull
  public final ImageView save;

  @NonNull
  public final TextView colorTitle;

  @NonNull
  public final TextView shapeTitle;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final RecyclerView shapeList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final RelativeLayout weatherTab;

  @NonNull
  public final TextView weatherText;

  @NonNull
  public final RelativeLayout alarmTab;

  @NonNull
  public final TextView alarmText;

  @NonNull
  public final LinearLayout tabLayout;

  /**
   * Twenty-one views follow the three ViewDataBinding arguments. Many share a type (six
   * ImageViews, five TextViews, and two each of RecyclerView, FrameLayout and RelativeLayout), so
   * a swapped pair of arguments still compiles.
   */
  protected GeometryClockActivityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView weatherIcon, ImageView alarmIcon, RecyclerView colorList, ImageView loading,
      com.soltalor.launcher.widget.custom.GeometryClockView preview, ImageView weatherView, ImageView alarmView, View colorMask,
      FrameLayout topPanel, ImageView save, TextView colorTitle, TextView shapeTitle,
      TextView itemTitle, RecyclerView shapeList, Toolbar toolbar, FrameLayout toolbarContainer,
      RelativeLayout weatherTab, TextView weatherText, RelativeLayout alarmTab, TextView alarmText,
      LinearLayout tabLayout) {
    // _localFieldCount goes straight to ViewDataBinding, which uses it as the number of observable
    // fields it tracks.
    super(_bindingComponent, _root, _localFieldCount);
    // Fields are assigned in parameter order with no null checks, so the @NonNull markers depend
    // on the caller passing real views.
    this.weatherIcon = weatherIcon;
    this.alarmIcon = alarmIcon;
    this.colorList = colorList;
    this.loading = loading;
    this.preview = preview;
    this.weatherView = weatherView;
    this.alarmView = alarmView;
    this.colorMask = colorMask;
    this.topPanel = topPanel;
    this.save = save;
    this.colorTitle = colorTitle;
    this.shapeTitle = shapeTitle;
    this.itemTitle = itemTitle;
    this.shapeList = shapeList;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.weatherTab = weatherTab;
    this.weatherText = weatherText;
    this.alarmTab = alarmTab;
    this.alarmText = alarmText;
    this.tabLayout = tabLayout;
  }
}
