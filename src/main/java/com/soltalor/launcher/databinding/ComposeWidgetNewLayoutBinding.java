/*
 * View binding whose getRoot hands back the held root typed as NewComposeWidgetView rather than a
 * plain View.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.widget.custom.NewComposeWidgetView;

public final class ComposeWidgetNewLayoutBinding implements ViewBinding {
  private NewComposeWidgetView rootView;

  @Override
  public NewComposeWidgetView getRoot() {
    return rootView;
  }

}
