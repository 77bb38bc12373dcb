/*
 * Describes a custom launcher widget to CustomAppWidget: a fixed 4x3 default and minimum span,
 * resize mode 3, and resource ids for the icon, preview, layout and label. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.soltalor.launcher.widget.custom;

import android.content.Context;

import androidx.annotation.Keep;

import com.soltalor.launcher.CustomAppWidget;
import com.soltalor.launcher.R;

@Keep
public class ClockFreeStyleWidget implements CustomAppWidget {
  Context mContext;

  public ClockFreeStyleWidget(Context context) {
    mContext = context;
  }

  @Override
  public int getIcon() {
    return R.drawable.N5;
  }

  @Override
  public int getMinSpanX() {
    return 4;
  }

  @Override
  public int getMinSpanY() {
    return 3;
  }

  @Override
  public int getPreviewImage() {
    return R.drawable.O;
  }

  @Override
  public int getResizeMode() {
    return 3;
  }

  @Override
  public int getSpanX() {
    return 4;
  }

  @Override
  public int getSpanY() {
    return 3;
  }

  @Override
  public int getWidgetLayout() {
    return R.layout.y;
  }

  @Override
  public String getLabel() {
    // The label is resolved from resources with the stored context on every call.
    return mContext.getResources().getString(R.string.X0);
  }
}
