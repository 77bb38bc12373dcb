/*
 * The caller moves the radius with setProgress as the reveal animates, and getOutline returns an
 * oval with equal width and height, a circle around the fixed center. A view asks for its outline
 * again only when it is invalidated, so each progress change needs invalidateOutline to show.
 */
package com.soltalor.launcher.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** A circular outline around (centerX, centerY) whose radius follows the reveal's progress. */
public class RevealOutlineProvider extends ViewOutlineProvider {
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private int currentRadius;

    public RevealOutlineProvider(int centerX, int centerY, float startRadius, float endRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        // Starts at startRadius, truncated to whole pixels, so the outline is valid before any
        // progress is set.
        currentRadius = (int) startRadius;
    }

    /** progress 0 gives startRadius, 1 endRadius. */
    public void setProgress(float progress) {
        // Linear blend, truncated to an int: start 10 and end 110 at progress 0.5 give 5 + 55 =
        // 60. A progress outside 0..1 extrapolates past either end.
        currentRadius = (int) ((1 - progress) * startRadius + progress * endRadius);
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(centerX - currentRadius, centerY - currentRadius,
                centerX + currentRadius, centerY + currentRadius);
    }
}
