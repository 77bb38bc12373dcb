/*
 * Holds a single TextView as this binding's root view, returned as is from getRoot.
 */
package com.soltalor.launcher.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class AllAppsButtonBinding implements ViewBinding {
  private TextView rootView;

  @Override
  public TextView getRoot() {
    return rootView;
  }

}
