package com.midelor.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

/**
 * Picks a representative colour from an icon. Results are opaque colours; NO_COLOR and
 * INVALID_COLOR mean that none was found.
 */
public class ColorExtractor {
    /**
     * Returned by the find methods for an empty, transparent or missing bitmap.
     */
    public static final int NO_COLOR = 0;
    /**
     * Returned by extractColor when the palette has no swatch; alpha 0, so never a result.
     */
    public static final int INVALID_COLOR = 1;

    /**
     * At most about this many pixels per side are sampled.
     */
    private static final int SAMPLES_PER_SIDE = 64;

    /**
     * The most common colour among pixels of at least half alpha, grouped by their top 5 bits
     * per channel and averaged within the group.
     */
    public static int findDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return NO_COLOR;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / SAMPLES_PER_SIDE);
        int[] counts = new int[1 << 15];
        long[] sums = new long[(1 << 15) * 3];
        int best = -1;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) < 128) {
                    continue;
                }
                int r = Color.red(p);
                int g = Color.green(p);
                int b = Color.blue(p);
                int bucket = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
                counts[bucket]++;
                sums[bucket * 3] += r;
                sums[bucket * 3 + 1] += g;
                sums[bucket * 3 + 2] += b;
                if (best < 0 || counts[bucket] > counts[best]) {
                    best = bucket;
                }
            }
        }
        if (best < 0) {
            return NO_COLOR;
        }
        int n = counts[best];
        return Color.rgb((int) (sums[best * 3] / n), (int) (sums[best * 3 + 1] / n),
                (int) (sums[best * 3 + 2] / n));
    }

    /**
     * Mean of all visible pixels, each weighted by its alpha.
     */
    public static int findAverageColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return NO_COLOR;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / SAMPLES_PER_SIDE);
        long r = 0, g = 0, b = 0, weight = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int p = bitmap.getPixel(x, y);
                int a = Color.alpha(p);
                if (a == 0) {
                    continue;
                }
                r += (long) Color.red(p) * a;
                g += (long) Color.green(p) * a;
                b += (long) Color.blue(p) * a;
                weight += a;
            }
        }
        if (weight == 0) {
            return NO_COLOR;
        }
        return Color.rgb((int) (r / weight), (int) (g / weight), (int) (b / weight));
    }

    /**
     * For icons without a dominant colour: the alpha-weighted average.
     */
    public static int findFallbackColor(Bitmap bitmap) {
        return findAverageColor(bitmap);
    }

    /**
     * The palette's vibrant colour, else its dominant one, else INVALID_COLOR.
     */
    public static int extractColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return INVALID_COLOR;
        }
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) {
            swatch = palette.getDominantSwatch();
        }
        return swatch == null ? INVALID_COLOR : swatch.getRgb();
    }
}
