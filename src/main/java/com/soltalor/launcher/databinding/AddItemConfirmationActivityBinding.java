/*
 * Holds the LinearLayout root for a view binding and returns that same field from getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class AddItemConfirmationActivityBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
