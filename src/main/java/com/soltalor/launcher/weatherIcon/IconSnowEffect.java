package com.soltalor.launcher.weatherIcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Random;

/**
 * Draws snow lying on an icon: a white cap along the top edge of the icon's opaque pixels, plus
 * loose flakes on it. prepareSnow reads that edge from the bitmap once; the bitmap is not kept.
 */
public class IconSnowEffect {
    private static final int ALPHA_THRESHOLD = 128;

    private final Paint snowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path capPath = new Path();
    private final float density;
    /**
     * Per column, the first row with an opaque pixel, or -1 for an empty column. Null until
     * prepareSnow.
     */
    private int[] topEdge;
    private int bitmapHeight;
    /**
     * Column and size of each loose flake, picked once per icon.
     */
    private final int[] flakeColumns = new int[(int) SnowIconDrawInfo.MAX_FLAKES];
    private final float[] flakeSizes = new float[(int) SnowIconDrawInfo.MAX_FLAKES];

    public IconSnowEffect(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        snowPaint.setColor(0xFFFFFFFF);
        snowPaint.setStyle(Paint.Style.FILL);
    }

    public void prepareSnow(Bitmap bitmap) {
        int width = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        int[] pixels = new int[width * bitmapHeight];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmapHeight);
        topEdge = new int[width];
        for (int x = 0; x < width; x++) {
            topEdge[x] = -1;
            for (int y = 0; y < bitmapHeight; y++) {
                if ((pixels[y * width + x] >>> 24) >= ALPHA_THRESHOLD) {
                    topEdge[x] = y;
                    break;
                }
            }
        }
        Random random = new Random(width * 31L + bitmapHeight);
        for (int i = 0; i < flakeColumns.length; i++) {
            flakeColumns[i] = width > 0 ? random.nextInt(width) : 0;
            flakeSizes[i] = (0.8f + random.nextFloat()) * density;
        }
    }

    /**
     * Draws the bitmap at (left, top), then the snow: the cap is up to an eighth of the bitmap
     * height thick at progress 1, times scale, with amount loose flakes on it.
     */
    public void drawSnow(Canvas canvas, Bitmap bitmap, int left, int top, Paint paint, int amount, float progress, float scale) {
        canvas.drawBitmap(bitmap, left, top, paint);
        if (topEdge == null || progress <= 0.0f) {
            return;
        }
        float thickness = bitmapHeight / 8.0f * progress * scale;
        snowPaint.setAlpha(paint.getAlpha());
        capPath.reset();
        int first = -1;
        int last = -1;
        for (int x = 0; x < topEdge.length; x++) {
            if (topEdge[x] < 0) {
                continue;
            }
            // The cap is thickest in the middle of the icon and thins towards its sides.
            float rise = thickness * (float) Math.sin(Math.PI * (x + 0.5f) / topEdge.length);
            float y = top + topEdge[x] - rise;
            if (first < 0) {
                first = x;
                capPath.moveTo(left + x, top + topEdge[x]);
            }
            capPath.lineTo(left + x, y);
            last = x;
        }
        if (first < 0) {
            return;
        }
        // Back along the edge itself, slightly below it so the cap covers the outline.
        for (int x = last; x >= first; x--) {
            if (topEdge[x] >= 0) {
                capPath.lineTo(left + x, top + topEdge[x] + thickness * 0.2f);
            }
        }
        capPath.close();
        canvas.drawPath(capPath, snowPaint);
        int count = Math.min(amount, flakeColumns.length);
        for (int i = 0; i < count; i++) {
            int x = flakeColumns[i];
            if (topEdge[x] >= 0) {
                float rise = thickness * (float) Math.sin(Math.PI * (x + 0.5f) / topEdge.length);
                canvas.drawCircle(left + x, top + topEdge[x] - rise, flakeSizes[i] * scale, snowPaint);
            }
        }
    }

    public void clear() {
        topEdge = null;
    }
}
