/*
 * View binding returning its LinearLayout root from getRoot, typed as LinearLayout for callers.
 */
package com.soltalor.launcher.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PreferenceQuickSettingsCardBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
