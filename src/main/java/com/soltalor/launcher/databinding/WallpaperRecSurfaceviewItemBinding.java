/*
 * Base binding for one parallax wallpaper page, exposing its ParallaxPreviewView. Both inflate
 * overloads end in ViewDataBinding.inflateInternal with layout wallpaper_rec_surfaceview_item, and
 * the generated mapper builds the concrete Impl, whose constructor passes in the view it found by
 * id.
 */
package com.soltalor.launcher.databinding;

import com.lib.parallax.wallpaper.ParallaxPreviewView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Data-binding base for one parallax wallpaper page.
 */
public abstract class WallpaperRecSurfaceviewItemBinding extends ViewDataBinding {
  /**
   * The page's parallax preview view (getRenderer, setSensitivityX/Y).
   */
  @NonNull
  public final ParallaxPreviewView surfaceView;

  /**
   * _localFieldCount is how many observable fields the binding watches; the Impl passes 0.
   */
  protected WallpaperRecSurfaceviewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ParallaxPreviewView surfaceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.surfaceView = surfaceView;
  }

  @NonNull
  public static WallpaperRecSurfaceviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so any component set app-wide is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WallpaperRecSurfaceviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.wallpaper_rec_surfaceview_item and the mapper builds the matching Impl.
    return ViewDataBinding.<WallpaperRecSurfaceviewItemBinding>inflateInternal(inflater, R.layout.wallpaper_rec_surfaceview_item, root, attachToRoot, component);
  }
}
