/*
 * Keeps a CalendarLibWrapView as this binding's root view and returns it from getRoot, typed as
 * CalendarLibWrapView.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.CalendarLibWrapView;

public final class CalendarLibWidgetViewBinding implements ViewBinding {
  private CalendarLibWrapView rootView;

  @Override
  public CalendarLibWrapView getRoot() {
    return rootView;
  }

}
