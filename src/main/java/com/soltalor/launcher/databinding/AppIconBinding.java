/*
 * Holds a BubbleTextView as the binding's root and returns it from getRoot, typed as
 * BubbleTextView.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.BubbleTextView;

public final class AppIconBinding implements ViewBinding {
  private BubbleTextView rootView;

  @Override
  public BubbleTextView getRoot() {
    return rootView;
  }

}
