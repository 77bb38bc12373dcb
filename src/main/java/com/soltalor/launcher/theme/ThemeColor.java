/*
 * Holds the launcher's accent color in static state and builds switch-style tint lists from it.
 */
package com.soltalor.launcher.theme;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.graphics.ColorUtils;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

public class ThemeColor {
    /**
     * Starts at a built-in value until initColors runs, so tint lists built before that keep this
     * initial color.
     */
    private static int defaultColor = -12991045;

    public static int resolveColor(Context context) {
        return context.getResources().getColor(R.color.D);
    }

    public static ColorStateList createTintList() {
        // ColorStateList takes the first matching state set, so a disabled view uses the first
        // color even when checked, and the accent applies only to enabled checked views.
        int[][] states = {{-android.R.attr.state_enabled}, {-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int[] colors = new int[]{-723724, -1250068, getDefaultColor()};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createTrackTintList() {
        int[][] states = {{-android.R.attr.state_enabled}, {-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        // The checked track uses the accent at alpha 125 out of 255, roughly half opaque.
        int[] colors = {-723724, -5066062, ColorUtils.setAlphaComponent(getDefaultColor(), 125)};
        return new ColorStateList(states, colors);
    }

    public static int getDefaultColor() {
        return defaultColor;
    }

    public static void initColors(Context context) {
        defaultColor = resolveColor(context);
        // When the alternate accent is enabled it replaces the resource color just read.
        if (Utilities.USE_ALT_ACCENT)
            defaultColor = -28989;
    }
}
