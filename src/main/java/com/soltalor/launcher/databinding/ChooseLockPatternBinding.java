/*
 * Keeps a LinearLayoutWithDefaultTouchRecepient as the binding's root view and returns it from
 * getRoot, so callers get that type rather than a plain View.
 */
package com.soltalor.launcher.databinding;

import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.locker.LinearLayoutWithDefaultTouchRecepient;

public final class ChooseLockPatternBinding implements ViewBinding {
  private LinearLayoutWithDefaultTouchRecepient rootView;

  @Override
  public LinearLayoutWithDefaultTouchRecepient getRoot() {
    return rootView;
  }

}
