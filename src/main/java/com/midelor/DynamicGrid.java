package com.midelor;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Grid sizing helpers.
 */
public class DynamicGrid {

    /**
     * dp to whole pixels, rounded.
     */
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }
}
