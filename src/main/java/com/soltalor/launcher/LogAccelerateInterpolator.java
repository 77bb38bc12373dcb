/*
 * Time curve that starts slowly and speeds up. With computeLog(t) = 1 - base^-t + slope*t, the
 * curve is 1 minus computeLog(1 - t) scaled by 1/computeLog(1), so 0 maps to 0 and 1 maps to 1.
 */
package com.soltalor.launcher;

import android.animation.TimeInterpolator;

/** The mirror of LogDecelerateInterpolator: slow at first, fast at the end. */
public class LogAccelerateInterpolator implements TimeInterpolator {
    private final int base;
    private final int slope;
    private final float logScale;

    public LogAccelerateInterpolator(int base, int slope) {
        this.base = base;
        this.slope = slope;
        logScale = 1f / computeLog(1, base, slope);
    }

    private static float computeLog(float t, int base, int slope) {
        return (float) -Math.pow(base, -t) + 1 + (slope * t);
    }

    @Override
    public float getInterpolation(float t) {
        // Example with base 100 and slope 0: computeLog(1) = 0.99 and computeLog(0.5) = 0.9, so t
        // = 0.5 gives 1 - 0.9/0.99 ≈ 0.09.
        return 1 - computeLog(1 - t, base, slope) * logScale;
    }
}
