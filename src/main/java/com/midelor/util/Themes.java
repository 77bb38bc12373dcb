package com.midelor.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.google.android.material.R;

/**
 * Colours and dialog themes read from the current activity theme.
 */
public class Themes {

    /** The colour the theme gives attr, or 0 when it gives none. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    /** The Material alert dialog theme of the current theme. */
    public static int getDialogTheme(Context context) {
        return R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog;
    }
}
