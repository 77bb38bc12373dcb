package com.midelor.util;

/**
 * An interpolator that follows a snippet of an upside down logarithmic curve.
 */
public class LogDecelerateInterpolator implements android.animation.TimeInterpolator {
    int base;
    int slope;
    final float normalizer;

    /**
     * Construct a log deceleration interpolator
     *
     * @param base  the log base for the curve.
     * @param slope how much to slope the curve.
     */
    public LogDecelerateInterpolator(int base, int slope) {
        this.base = base;
        this.slope = slope;
        // Makes the curve end at exactly 1. For base 100 and slope 0, curve(1) is 0.99, so
        // normalizer is about 1.0101.
        normalizer = 1f / curve(1f, base, slope);
    }

    static float curve(float input, int base, int slope) {
        return (float) -Math.pow(base, -input) + 1 + (slope * input);
    }

    public float getInterpolation(float input) {
        return curve(input, base, slope) * normalizer;
    }
}
