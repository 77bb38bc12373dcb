/*
 * Holds a plain View as this binding's root and returns it from getRoot.
 */
package com.soltalor.launcher.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class AppwidgetNotReadyBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }

}
