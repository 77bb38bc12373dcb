/*
 * Holds a RelativeLayout as this binding's root view and returns it unchanged from getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AppearenceSettingsDialogActivityBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
