/*
 * Measures where the visible pixels of a bitmap lie. getInstance builds one shared instance whose
 * buffers are sized from a square working area. getBounds scales the bitmap into that square and
 * reads its alpha channel. It records, for each row, the outermost pixels with alpha above 40,
 * evens out those edges with interpolateGaps, and derives three rectangles from the result. Every
 * scratch buffer belongs to the instance and is overwritten by each getBounds call.
 */
package com.midelor.photoframe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.midelor.util.Utilities;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

public class IconNormalizer {

    /**
     * Guards creation of the single instance in getInstance.
     */
    private static final Object LOCK = new Object();

    private static IconNormalizer instance;

    private final int iconSize;

    private final Bitmap alphaBitmap;
    private final Canvas alphaCanvas;
    /**
     * Alpha values copied from alphaBitmap, read as rows of iconSize bytes; every getBounds call
     * reuses this array, so calls on the shared instance must not overlap.
     */
    private final byte[] alphaPixels;
    private final int[] pixels;
    /**
     * Leftmost and rightmost x of pixels with alpha above 40 for each row, or -1 for a row without
     * one; only the first height entries of a call are meaningful.
     */
    private final float[] rowLeft;
    private final float[] rowRight;
    private final Rect tmpRect1;
    private final Rect tmpRect2;
    private final Bitmap argbBitmap;
    private final Matrix matrix;
    private Canvas argbCanvas;
    private Paint whitePaint;
    private final Paint clearPaint;
    private final Paint strokePaint;
    private float scale = 0.0f;

    private Random random;

    private IconNormalizer(Context context) {
        // Work at twice the size of a 64dp icon
        this.iconSize = Utilities.dpToPx(64, context.getResources().getDisplayMetrics()) * 2;
        this.alphaBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ALPHA_8);
        this.alphaCanvas = new Canvas(this.alphaBitmap);
        this.alphaPixels = new byte[iconSize * iconSize];

        pixels = new int[iconSize * iconSize];
        rowLeft = new float[iconSize];
        rowRight = new float[iconSize];
        tmpRect1 = new Rect();
        tmpRect2 = new Rect();

        this.argbBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        argbCanvas = new Canvas(this.argbBitmap);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        clearPaint.setColor(0xffff0000);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xff000000);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.matrix = new Matrix();
        int[] mPixels = new int[iconSize * iconSize];
        scale = 0;
        random = new Random();
    }

    /**
     * Replaces the values between first and last with straight segments between the
     * detected points, stepping back where the slope turns against the given direction.
     */
    private static void interpolateGaps(float[] array, int direction, int first, int last) {
        // slopes[x] holds the slope of the segment currently covering entry x, so backtracking can
        // compare a new slope with the one already drawn there.
        float[] slopes = new float[array.length - 1];
        int lastX = -1;
        float diffCurrSlope = Float.MAX_VALUE;
        // Entries at or below -1 are rows without visible pixels; they are skipped here and later
        // overwritten by the segment spanning them, e.g. 10, -1, -1, 16 with first 0 becomes 10,
        // 12, 14, 16.
        for (int i = first + 1; i <= last; i++) {
            if (array[i] <= -1) {
                continue;
            }
            // The first usable entry starts its segment at first itself, which getBounds passes as
            // a row known to have visible pixels.
            if (diffCurrSlope == Float.MAX_VALUE) {
                lastX = first;
            } else {
                float slope = ((array[i] - array[lastX]) / (i - lastX)) - diffCurrSlope;
                // With direction 1, a slope falling below the previous one turns back, so lastX
                // steps towards first until the slope from lastX to i no longer falls below
                // slopes[lastX]; the entries in between are then redrawn on that straighter line.
                if (slope * direction < 0) {
                    do {
                        if (lastX <= first)
                            break;
                        lastX--;
                    } while (!(((array[i] - array[lastX]) / (i - lastX) - slopes[lastX]) * direction >= 0));
                }
            }
            diffCurrSlope = (array[i] - array[lastX]) / (i - lastX);
            // Fills from lastX up to but not including i; array[i] keeps its own value and starts
            // the next segment.
            for (int x = lastX; x < i; x++) {
                slopes[x] = diffCurrSlope;
                array[x] = array[lastX] + ((x - lastX) * diffCurrSlope);
            }
            lastX = i;
        }
    }

    /**
     * The instance is built once from the first context passed; later contexts are ignored and the
     * same instance is returned.
     */
    public static IconNormalizer getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new IconNormalizer(context);
            }
        }
        return instance;
    }

    /**
     * Returns {box of visible pixels, square grown around its centre, area the bitmap was drawn
     * into}; when no pixel passes the threshold, the first two stay all zeros.
     */
    public Rect[] getBounds(Bitmap bitmap) {
        Rect dest = new Rect();
        Rect outCross = new Rect();
        Rect iconBounds = new Rect();

        Rect[] result = new Rect[]{dest, outCross, iconBounds};

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && height > 0) {
            // Scales proportionally with integer division so the longer side becomes iconSize;
            // e.g. with iconSize 256 a 512x256 bitmap is drawn at 256x128, while smaller bitmaps
            // keep their size.
            if (width > iconSize || height > iconSize) {
                int max = Math.max(width, height);
                width = width * iconSize / max;
                height = height * iconSize / max;
            }
        } else {
            // A side of zero or less, or a too large side in this branch, is replaced by iconSize
            // without keeping the aspect ratio.
            if (width <= 0 || width > iconSize) {
                width = iconSize;
            }
            if (height <= 0 || height > iconSize) {
                height = iconSize;
            }
        }

        iconBounds.left = 0;
        iconBounds.right = width;
        iconBounds.top = 0;
        iconBounds.bottom = height;

        // Clearing first keeps alpha from the previous call out of the area this bitmap does not
        // cover.
        alphaBitmap.eraseColor(Color.TRANSPARENT);
        alphaCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), null);
        ByteBuffer buffer = ByteBuffer.wrap(alphaPixels);
        ((Buffer) buffer).rewind();
        alphaBitmap.copyPixelsToBuffer(buffer);
        int topY = -1;
        int bottomY = -1;
        int leftX = iconSize + 1;
        int rightX = -1;

        int index = 0;
        // Rows in alphaPixels are iconSize bytes long but only width columns were drawn, so the
        // scan skips the rest of each row.
        int offset = iconSize - width;
        for (int y = 0; y < height; y++) {
            int leftMostX = -1;
            int rightMostX = -1;

            for (int x = 0; x < width; x++) {
                if ((alphaPixels[index] & 0xFF) > 40) {
                    if (leftMostX == -1) {
                        leftMostX = x;
                    }
                    rightMostX = x;
                }
                index++;
            }
            index += offset;

            rowLeft[y] = leftMostX;
            rowRight[y] = rightMostX;
            if (leftMostX != -1) {
                if (topY == -1) {
                    topY = y;
                }
                bottomY = y;
                leftX = Math.min(leftX, leftMostX);
                rightX = Math.max(rightX, rightMostX);
            }
        }
        if (topY == -1 || rightX == -1) {
            return result;
        }
        // The left edge is evened out with direction 1 and the right edge with -1, only between
        // the first and last rows with visible pixels.
        interpolateGaps(rowLeft, 1, topY, bottomY);
        interpolateGaps(rowRight, -1, topY, bottomY);
        for (int y = 0; y < height; y++) {
            if (rowLeft[y] <= -1)
                continue;
        }
        dest.left = leftX;
        dest.right = rightX;
        dest.top = topY;
        dest.bottom = bottomY;

        // Starts a 2x2 square at the box centre; e.g. a box from x 10 to 50 gives left 29 and
        // right 31.
        int midX = (leftX + rightX) / 2;
        int midY = (topY + bottomY) / 2;
        outCross.left = midX - 1;
        outCross.right = midX + 1;
        outCross.top = midY - 1;
        outCross.bottom = midY + 1;

        // Grows the square one pixel per side while all four corners stay above the alpha
        // threshold and its left and top edges are above zero.
        while (outCross.left > 0 && outCross.top > 0
                && (alphaPixels[(outCross.top * iconSize) + outCross.left] & 0xFF) > 40
                && (alphaPixels[(outCross.top * iconSize) + outCross.right] & 0xFF) > 40
                && (alphaPixels[(outCross.bottom * iconSize) + outCross.left] & 0xFF) > 40
                && (alphaPixels[(outCross.bottom * iconSize) + outCross.right] & 0xFF) > 40) {
            outCross.left--;
            outCross.right++;
            outCross.top--;
            outCross.bottom++;
        }
        return result;
    }

    public int getIconSize() {
        return iconSize;
    }
}
