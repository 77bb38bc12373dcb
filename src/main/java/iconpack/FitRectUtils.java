/*
 * Works out where a rectangle of a given size goes inside a target area: shrunk if needed to fit
 * while keeping its aspect ratio, never enlarged, and centered. Both public entry points delegate
 * to computeFitRect, one with raw sizes and one with a bitmap's and a view's sizes.
 */
package iconpack;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public abstract class FitRectUtils {

    public static Rect fitRectSize(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        return computeFitRect(sourceWidth, sourceHeight, targetWidth, targetHeight);
    }

    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        return computeFitRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    // Scales the inner size down (never up) to fit the outer size, keeping its aspect ratio,
    // and centers it.
    private static Rect computeFitRect(int innerWidth, int innerHeight, int outerWidth, int outerHeight) {
        // An axis that needs no shrinking gets an infinite scale so it can never be the limiting
        // one; if neither axis needs it, the size is kept unchanged.
        double hScale = outerWidth < innerWidth ? outerWidth / (double) innerWidth : Double.POSITIVE_INFINITY;
        double vScale = outerHeight < innerHeight ? outerHeight / (double) innerHeight : Double.POSITIVE_INFINITY;
        double fitHeight;
        double fitWidth;
        if (hScale == Double.POSITIVE_INFINITY && vScale == Double.POSITIVE_INFINITY) {
            fitHeight = innerHeight;
            fitWidth = innerWidth;
        } else if (hScale <= vScale) {
            fitWidth = outerWidth;
            fitHeight = innerHeight * fitWidth / innerWidth;
        } else {
            fitHeight = outerHeight;
            fitWidth = innerWidth * fitHeight / innerHeight;
        }
        int x = 0;
        int y;
        // In that example the width fills the outer area, so x stays 0 and y = round(50 / 2) = 25,
        // giving Rect(0, 25, 100, 75).
        if (fitWidth == outerWidth) {
            y = (int) Math.round((outerHeight - fitHeight) / 2.0);
        } else {
            x = (int) Math.round((outerWidth - fitWidth) / 2.0);
            if (fitHeight == outerHeight) {
                y = 0;
            } else {
                y = (int) Math.round((outerHeight - fitHeight) / 2.0);
            }
        }
        // Sizes are rounded up so a fractional fit never ends a pixel short.
        return new Rect(x, y, (int) Math.ceil(fitWidth) + x, (int) Math.ceil(fitHeight) + y);
    }
}
