/*
 * Measures the visible shape of an icon by rendering it into a shared alpha-only scratch bitmap
 * and scanning each row for pixels whose alpha exceeds EDGE_THRESHOLD. A scan records the left and
 * right edge of every row plus the shape's bounding box, and fitEdges then straightens those
 * edges. computeIconScale compares the covered area with the box to classify the shape and derive
 * a scale factor. computeIconRects returns the box and a square grown from its center over opaque
 * pixels. The single instance from getInstance owns all buffers and each call overwrites them, so
 * calls must not overlap.
 */
package iconpack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;
import java.util.Random;

public class IconBoundsCalculator {

    /**
     * Alpha values above this count as part of the shape in every scan.
     */
    private final static int EDGE_THRESHOLD = 40;
    private final byte[] pixelBytes;
    private final int[] pixelInts;

    /**
     * Leftmost and rightmost shape column of each row from the last scan, -1 for rows without
     * shape pixels; fitEdges rewrites them in place.
     */
    private final float[] leftEdges;

    private final float[] rightEdges;
    private final Rect contentRect;

    private final Bitmap maskBitmap;

    private final Bitmap iconBitmap;
    private final Canvas maskCanvas;
    private final Rect tempRect;

    private final Paint clearPaint;

    private final Paint strokePaint;

    private final Matrix matrix;

    /**
     * Side length of the square mask bitmap, and the row stride used when indexing pixelBytes.
     */
    private final int size;
    private static final Object lock = new Object();
    private static IconBoundsCalculator instance;
    private Canvas iconCanvas;
    private Paint whitePaint;
    private float scale;
    private Random random;
    private boolean enabled = true;

    private IconBoundsCalculator(Context context) {
        int dp = LocaleUtils.dpToPx(48, context.getResources().getDisplayMetrics());
        // size is twice what LocaleUtils.dpToPx returns for 48, for example 192 when that is 96.
        size = dp * 2;
        maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);

        pixelBytes = new byte[size * size];
        pixelInts = new int[size * size];
        leftEdges = new float[size];
        rightEdges = new float[size];
        contentRect = new Rect();
        tempRect = new Rect();
        iconBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        iconCanvas = new Canvas(iconBitmap);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        clearPaint = new Paint();
        clearPaint.setColor(Color.RED);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        strokePaint = new Paint();
        float density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        matrix = new Matrix();

        int[] pixels = new int[size * size];
        scale = 0;
        random = new Random();
    }

    // Straightens the edge profile between start and end into a piecewise-linear
    // outline; dir selects which side (1 for left edges, -1 for right edges).
    private static void fitEdges(float[] edges, int dir, int start, int end) {

        // weights[i] holds the slope of the segment currently covering row i, so backtracking can
        // compare against earlier segments.
        float[] weights = new float[edges.length - 1];
        int left = -1;
        float leftWeight = Float.MAX_VALUE;
        for (int right = start + 1; right <= end; right++) {
            if (edges[right] <= -1)
                continue;

            if (leftWeight == Float.MAX_VALUE)
                left = start;
            else {
                float w = (edges[right] - edges[left]) / (right - left) - leftWeight;
                // A bend the wrong way for this side marks an indent. The anchor walks back until
                // the line to row right no longer bends inward, and every row in between is
                // redrawn on that line: left edges 10, 14, 10 on rows 0 to 2 become 10, 10, 10.
                if (w * dir < 0) {
                    do {
                        left--;
                    } while (left > start && ((edges[right] - edges[left]) /
                            (right - left) - weights[left]) * dir < 0);
                }
            }
            leftWeight = (edges[right] - edges[left]) / (right - left);
            // Every row between the anchor and right is overwritten, including rows with no shape,
            // so empty rows inside the span get interpolated edges.
            for (int i = left; i < right; i++) {
                weights[i] = leftWeight;
                edges[i] = edges[left] + (i - left) * leftWeight;
            }
            left = right;
        }
    }

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static IconBoundsCalculator getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new IconBoundsCalculator(context);
            }
        }
        return instance;
    }

    // result[0] is 1 when the icon shape fills most of its bounding box, else -1;
    // result[1] is the scale to apply to the icon.
    public float[] computeIconScale(Drawable icon) {
        float[] result = new float[]{-1, 1};
        int drawableWidth = icon.getIntrinsicWidth();
        int drawableHeight = icon.getIntrinsicHeight();
        if (drawableWidth > 0 && drawableHeight > 0) {
            // Icons larger than the mask are scaled down with their aspect ratio kept: with size
            // 192, 384x192 becomes 192x96. A missing intrinsic dimension takes the full size.
            if (drawableWidth > size || drawableHeight > size) {
                int max = Math.max(drawableWidth, drawableHeight);
                drawableWidth = size * drawableWidth / max;
                drawableHeight = size * drawableHeight / max;
            }
        } else {
            if (drawableWidth <= 0 || drawableWidth > size) {
                drawableWidth = size;
            }
            if (drawableHeight <= 0 || drawableHeight > size) {
                drawableHeight = size;
            }
        }

        // The mask is shared, so it must be cleared first, or pixels from the previous icon would
        // remain around a smaller one.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        icon.setBounds(0, 0, drawableWidth, drawableHeight);
        icon.draw(maskCanvas);
        ByteBuffer byteBuffer = ByteBuffer.wrap(pixelBytes);
        byteBuffer.rewind();
        maskBitmap.copyPixelsToBuffer(byteBuffer);

        int left = size + 1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        int pix = 0;
        // Only the icon's columns are scanned; adding the rest of each row keeps pix at the start
        // of the next mask row, size bytes per row.
        int width = size - drawableWidth;
        for (int y = 0; y < drawableHeight; y++) {
            int edgeLeft = -1;
            int edgeRight = -1;
            for (int x = 0; x < drawableWidth; x++, pix++) {
                int p = pixelBytes[pix] & 0xFF;
                if (p > EDGE_THRESHOLD) {
                    if (edgeLeft == -1)
                        edgeLeft = x;
                    edgeRight = x;
                }
            }
            pix += width;
            leftEdges[y] = edgeLeft;
            rightEdges[y] = edgeRight;
            if (edgeLeft != -1) {
                if (top == -1)
                    top = y;
                left = Math.min(left, edgeLeft);
                right = Math.max(right, edgeRight);
                bottom = y;
            }
        }

        // When no pixel passes the threshold, the defaults {-1, 1} are returned.
        if (top != -1 && right != -1) {
            fitEdges(leftEdges, 1, top, bottom);
            fitEdges(rightEdges, -1, top, bottom);
            float coveredArea = 0f;
            for (int y = 0; y < drawableHeight; y++) {
                if (leftEdges[y] <= -1) continue;
                float w = rightEdges[y] - leftEdges[y] + 1f;
                coveredArea += w;
            }

            final int regionWidth = right + 1 - left;
            final int regionHeight = bottom + 1 - top;
            // Area is counted after smoothing, so indents count as filled. A full square gives 1,
            // while a disc gives about 0.79, which falls below the cutoff.
            float fillRatio = coveredArea / (regionWidth * regionHeight);
            float targetScale;
            if (fillRatio < 0.7973981852531433) {
                result[0] = -1;
                targetScale = 1f;
            } else {
                result[0] = 1;
                targetScale = 0.9184028f;
            }
            // A 96-pixel shape box in a 192x192 icon with low fill gives sqrt(1 / (9216 / 36864))
            // = 2; a shape filling all 192x192 with high fill gives sqrt(0.9184028) ≈ 0.958.
            result[1] = (float) Math.sqrt(targetScale /
                    ((float) Math.pow(Math.max(regionWidth, regionHeight), 2) / (drawableWidth * drawableHeight)));
        }
        return result;
    }

    /**
     * Returns the shape's bounding box and a centered square inside it. Both use the coordinates
     * of the mask after the bitmap is scaled to fit size, and both are empty when nothing is
     * opaque.
     */
    public Rect[] computeIconRects(Bitmap bitmap) {

        final Rect contentRect = new Rect();
        final Rect normalizedBounds = new Rect();
        Rect[] results = new Rect[] { contentRect, normalizedBounds };
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            if (bitmapWidth > size || bitmapHeight > size) {
                int areaWidth = Math.max(bitmapWidth, bitmapHeight);
                bitmapWidth = size * bitmapWidth / areaWidth;
                bitmapHeight = size * bitmapHeight / areaWidth;
            }
        } else {
            if (bitmapWidth <= 0 || bitmapWidth > size) {
                bitmapWidth = size;
            }
            if (bitmapHeight <= 0 || bitmapHeight > size) {
                bitmapHeight = size;
            }
        }

        maskBitmap.eraseColor(Color.TRANSPARENT);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect destRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        maskCanvas.drawBitmap(bitmap, srcRect, destRect, null);

        ByteBuffer byteBuffer = ByteBuffer.wrap(pixelBytes);
        byteBuffer.rewind();
        maskBitmap.copyPixelsToBuffer(byteBuffer);
        int left = size + 1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        int pix = 0;
        int width = size - bitmapWidth;
        for (int y = 0; y < bitmapHeight; y++) {
            int edgeLeft = -1;
            int edgeRight = -1;
            for (int x = 0; x < bitmapWidth; x++, pix++) {
                int p = pixelBytes[pix] & 0xFF;
                if (p > EDGE_THRESHOLD) {
                    if (edgeLeft == -1)
                        edgeLeft = x;
                    edgeRight = x;
                }
            }
            pix += width;
            leftEdges[y] = edgeLeft;
            rightEdges[y] = edgeRight;
            if (edgeLeft != -1) {
                if (top == -1)
                    top = y;
                left = Math.min(left, edgeLeft);
                right = Math.max(right, edgeRight);
                bottom = y;
            }
        }

        if (top == -1 || right == -1) {
            return results;
        }
        fitEdges(leftEdges, 1, top, bottom);
        fitEdges(rightEdges, -1, top, bottom);

        for (int y = 0; y < bitmapHeight; y++) {
            if (leftEdges[y] <= -1) continue;
            float w = rightEdges[y] - leftEdges[y] + 1f;
        }

        // right and bottom are the last shape column and row themselves, not one past them.
        contentRect.left = left;
        contentRect.right = right;
        contentRect.top = top;
        contentRect.bottom = bottom;

        int midX = (left + right) / 2;
        int midY = (top + bottom) / 2;
        // The square starts two pixels wide around the box center; if its four corners are not all
        // opaque, it is returned at that size.
        normalizedBounds.left = midX - 1;
        normalizedBounds.right = midX + 1;
        normalizedBounds.top = midY - 1;
        normalizedBounds.bottom = midY + 1;

        // Grow a square from the center while all four corners stay on opaque pixels.
        while (normalizedBounds.left > 0 && normalizedBounds.top > 0 &&
                (pixelBytes[normalizedBounds.top * size + normalizedBounds.left] & 0xFF) > EDGE_THRESHOLD &&
                (pixelBytes[normalizedBounds.top * size + normalizedBounds.right] & 0xFF) > EDGE_THRESHOLD &&
                (pixelBytes[normalizedBounds.bottom * size + normalizedBounds.left] & 0xFF) > EDGE_THRESHOLD &&
                (pixelBytes[normalizedBounds.bottom * size + normalizedBounds.right] & 0xFF) > EDGE_THRESHOLD) {
            normalizedBounds.left--;
            normalizedBounds.right++;
            normalizedBounds.top--;
            normalizedBounds.bottom++;
        }

        return results;
    }

    public int getSize() {
        return size;
    }
}
