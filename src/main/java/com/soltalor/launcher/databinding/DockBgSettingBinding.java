/*
 * Holds public, final references to the views of the dock background editor, so callers reach each
 * one without a lookup. The protected constructor stores every view once and never changes it. The
 * class reads no values, binds no data and adds nothing to what ViewDataBinding already supplies,
 * such as tagging the root and scheduling rebinds.
 */
package com.soltalor.launcher.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the dock background editor. DockBgSettingBindingImpl passes the views in
 * the order of this constructor.
 */
public abstract class DockBgSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView alphaLabel;

  /**
   * The panel below the enable row; found by its binding_2 tag, and its id is settings_panel.
   */
  @NonNull
  public final LinearLayout settingsPanel;

  @NonNull
  public final SeekBar alphaSeekBar;

  @NonNull
  public final LinearLayout enableRow;

  @NonNull
  public final TextView enableLabel;

  @NonNull
  public final SwitchCompat enableSwitch;

  @NonNull
  public final AppCompatImageView colorPreview;

  @NonNull
  public final LinearLayout navigationBarRow;

  @NonNull
  public final SwitchCompat navigationBarSwitch;

  @NonNull
  public final TextView navigationBarLabel;

  /**
   * Gets no adapter or layout manager here, so it shows no items until the code that owns this
   * binding sets both.
   */
  @NonNull
  public final RecyclerView dockPreview;

  @NonNull
  public final RadioGroup shapeGroup;

  /**
   * Its layout params are RelativeLayout.LayoutParams (the root is a RelativeLayout).
   */
  @NonNull
  public final RelativeLayout previewContainer;

  @NonNull
  public final TextView previewLabel;

  @NonNull
  public final TextView colorLabel;

  @NonNull
  public final TextView alphaValue;

  /**
   * This is the first of four AppCompatRadioButton fields numbered 1 to 4; nothing in this class
   * links a number to a particular shape.
   */
  @NonNull
  public final AppCompatRadioButton shapeType1;

  @NonNull
  public final AppCompatRadioButton shapeType2;

  @NonNull
  public final AppCompatRadioButton shapeType3;

  @NonNull
  public final AppCompatRadioButton shapeType4;

  @NonNull
  public final TextView shapeLabel;

  /**
   * Typed as the AppCompat Toolbar, so it can be passed where that class is expected, for example
   * to setSupportActionBar in an AppCompatActivity.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Many parameters share a type: seven TextViews, three LinearLayouts, two SwitchCompats and four
   * AppCompatRadioButtons. Because of that, two swapped arguments still compile and silently bind
   * a field to the wrong view.
   */
  protected DockBgSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alphaLabel, LinearLayout settingsPanel, SeekBar alphaSeekBar, LinearLayout enableRow,
      TextView enableLabel, SwitchCompat enableSwitch, AppCompatImageView colorPreview,
      LinearLayout navigationBarRow, SwitchCompat navigationBarSwitch, TextView navigationBarLabel,
      RecyclerView dockPreview, RadioGroup shapeGroup, RelativeLayout previewContainer,
      TextView previewLabel, TextView colorLabel, TextView alphaValue,
      AppCompatRadioButton shapeType1, AppCompatRadioButton shapeType2,
      AppCompatRadioButton shapeType3, AppCompatRadioButton shapeType4, TextView shapeLabel,
      Toolbar toolbar) {
    // _localFieldCount is passed straight to ViewDataBinding as the number of observable fields
    // this binding can watch.
    super(_bindingComponent, _root, _localFieldCount);
    // Each parameter goes to the field with the same name, with no null checks, so the @NonNull
    // markers depend on the caller passing real views.
    this.alphaLabel = alphaLabel;
    this.settingsPanel = settingsPanel;
    this.alphaSeekBar = alphaSeekBar;
    this.enableRow = enableRow;
    this.enableLabel = enableLabel;
    this.enableSwitch = enableSwitch;
    this.colorPreview = colorPreview;
    this.navigationBarRow = navigationBarRow;
    this.navigationBarSwitch = navigationBarSwitch;
    this.navigationBarLabel = navigationBarLabel;
    this.dockPreview = dockPreview;
    this.shapeGroup = shapeGroup;
    this.previewContainer = previewContainer;
    this.previewLabel = previewLabel;
    this.colorLabel = colorLabel;
    this.alphaValue = alphaValue;
    this.shapeType1 = shapeType1;
    this.shapeType2 = shapeType2;
    this.shapeType3 = shapeType3;
    this.shapeType4 = shapeType4;
    this.shapeLabel = shapeLabel;
    this.toolbar = toolbar;
  }
}
