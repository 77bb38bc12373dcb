package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.R;

/**
 * View binding for a custom widget child: the layout is a TextClock and nothing else.
 */
public final class CustomWidgetTextClockChildBinding implements ViewBinding {
  @NonNull
  private final TextClock rootView;

  private CustomWidgetTextClockChildBinding(@NonNull TextClock rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextClock getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomWidgetTextClockChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root, not the parent.
    View root = inflater.inflate(R.layout.custom_widget_text_clock_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomWidgetTextClockChildBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new CustomWidgetTextClockChildBinding((TextClock) rootView);
  }
}
