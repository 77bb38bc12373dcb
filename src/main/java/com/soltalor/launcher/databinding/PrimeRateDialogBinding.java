/*
 * Implements ViewBinding by returning its private ConstraintLayout field from getRoot; the class
 * holds no other view references.
 */
package com.soltalor.launcher.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PrimeRateDialogBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
