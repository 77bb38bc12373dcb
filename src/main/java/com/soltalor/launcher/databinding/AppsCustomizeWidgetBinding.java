/*
 * Holds a PagedViewWidget as the binding's root and returns it from getRoot with that type.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.PagedViewWidget;

public final class AppsCustomizeWidgetBinding implements ViewBinding {
  private PagedViewWidget rootView;

  @Override
  public PagedViewWidget getRoot() {
    return rootView;
  }

}
