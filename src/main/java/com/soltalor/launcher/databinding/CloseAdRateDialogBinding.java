/*
 * Holds a ConstraintLayout as this binding's root view and hands it back through getRoot.
 */
package com.soltalor.launcher.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CloseAdRateDialogBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
