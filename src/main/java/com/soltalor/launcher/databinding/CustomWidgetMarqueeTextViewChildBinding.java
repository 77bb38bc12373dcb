package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.R;
import com.soltalor.launcher.view.MarqueeTextView;

/**
 * View binding for a custom widget child: the layout is a MarqueeTextView and nothing else.
 */
public final class CustomWidgetMarqueeTextViewChildBinding implements ViewBinding {
  @NonNull
  private final MarqueeTextView rootView;

  private CustomWidgetMarqueeTextViewChildBinding(@NonNull MarqueeTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MarqueeTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomWidgetMarqueeTextViewChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root, not the parent.
    View root = inflater.inflate(R.layout.custom_widget_marquee_text_view_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomWidgetMarqueeTextViewChildBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new CustomWidgetMarqueeTextViewChildBinding((MarqueeTextView) rootView);
  }
}
