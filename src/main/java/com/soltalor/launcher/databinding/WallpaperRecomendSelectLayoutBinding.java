/*
 * Exposes the wallpaper page's views as final fields that the concrete binding sets once: it maps
 * each id to a slot, casts the view and hands it to the constructor. The four pages repeat one
 * pattern of a LinearLayout, a ParallaxPreviewView and a RadioButton that share the same number 1
 * to 4. Code that picks a page by number must keep those three groups aligned.
 */
package com.soltalor.launcher.databinding;

import com.lib.parallax.wallpaper.ParallaxPreviewView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data-binding base for the wallpaper page: four parallax previews with a radio button each, the
 * page list and the set button (id L5, whose click the hosting activity handles).
 */
public abstract class WallpaperRecomendSelectLayoutBinding extends ViewDataBinding {
  /**
   * Each previewLayoutN belongs with the previewViewN and radioButtonN of the same N, as mapped in
   * consecutive slots 3 to 14.
   */
  @NonNull
  public final LinearLayout previewLayout1;

  @NonNull
  public final LinearLayout previewLayout2;

  @NonNull
  public final LinearLayout previewLayout3;

  @NonNull
  public final LinearLayout previewLayout4;

  /**
   * The page list, mapped from id preview_list in slot 2.
   */
  @NonNull
  public final RecyclerView previewList;

  /**
   * The parallax preview views (getRenderer, setSensitivityX/Y) of the four pages.
   */
  @NonNull
  public final ParallaxPreviewView previewView1;

  @NonNull
  public final ParallaxPreviewView previewView2;

  @NonNull
  public final ParallaxPreviewView previewView3;

  @NonNull
  public final ParallaxPreviewView previewView4;

  @NonNull
  public final RadioButton radioButton1;

  @NonNull
  public final RadioButton radioButton2;

  @NonNull
  public final RadioButton radioButton3;

  @NonNull
  public final RadioButton radioButton4;

  /**
   * This is the view with id L5, slot 15 of the concrete binding's map, so the field name and the
   * layout id differ.
   */
  @NonNull
  public final TextView setButton;

  @NonNull
  public final TextView title;

  /**
   * Parameters follow the alphabetical order of the field names, not the slot order, so the
   * concrete binding passes bindings[3], [6], [9], [12], [2] and so on. Moving a parameter needs
   * the matching change to the casts there.
   */
  protected WallpaperRecomendSelectLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout previewLayout1, LinearLayout previewLayout2, LinearLayout previewLayout3,
      LinearLayout previewLayout4, RecyclerView previewList, ParallaxPreviewView previewView1,
      ParallaxPreviewView previewView2, ParallaxPreviewView previewView3, ParallaxPreviewView previewView4,
      RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3,
      RadioButton radioButton4, TextView setButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.previewLayout1 = previewLayout1;
    this.previewLayout2 = previewLayout2;
    this.previewLayout3 = previewLayout3;
    this.previewLayout4 = previewLayout4;
    this.previewList = previewList;
    this.previewView1 = previewView1;
    this.previewView2 = previewView2;
    this.previewView3 = previewView3;
    this.previewView4 = previewView4;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.radioButton4 = radioButton4;
    this.setButton = setButton;
    this.title = title;
  }
}
