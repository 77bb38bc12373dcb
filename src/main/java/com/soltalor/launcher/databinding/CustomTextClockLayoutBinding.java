package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * Data-binding base for a custom clock layer. The root ConstraintLayout is the only view; callers
 * add the layer's child views to it.
 */
public abstract class CustomTextClockLayoutBinding extends ViewDataBinding {
  protected CustomTextClockLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CustomTextClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With no component given, the app-wide default from DataBindingUtil is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CustomTextClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding inflates R.layout.custom_text_clock_layout and the mapper builds the matching Impl.
    return ViewDataBinding.<CustomTextClockLayoutBinding>inflateInternal(inflater, R.layout.custom_text_clock_layout, root, attachToRoot, component);
  }
}
