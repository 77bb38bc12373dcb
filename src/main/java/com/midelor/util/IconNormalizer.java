/*
 * Measures how much of a square canvas an icon's opaque pixels cover and returns a factor that
 * shrinks dense icons so they look closer in size to sparser ones. A lazily created single
 * instance owns shared scratch buffers. getNormalizationScale and getBounds draw the input into an
 * ALPHA_8 mask, copy its alpha bytes out, and scan each row for its first and last pixel with
 * alpha above 40. smoothEdges turns those per-row edges into a convex outline before the area is
 * summed. testPathShape then compares the mask with a caller-supplied path using the content
 * bounds the scale pass just stored, so it must run after that pass.
 */
package com.midelor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.midelor.DynamicGrid;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

public class IconNormalizer {
    public static float sDefaultScale = -1.0f;
    private static IconNormalizer sInstance;
    private static final Object sLock = new Object();
    /**
     * Side length in pixels of both scratch bitmaps; every row scan steps through the alpha buffer
     * in strides of this many bytes.
     */
    private final int iconSize;
    /**
     * Scratch surface shared by getBounds and getNormalizationScale; each call erases it before
     * drawing, which is why both methods are synchronized.
     */
    private final Bitmap maskBitmap;
    private final Canvas maskCanvas;
    private final byte[] alphaBytes;
    private final int[] pixels;
    /**
     * Per-row leftmost and rightmost opaque x for the current scan, or -1 for a row with nothing
     * above the alpha threshold; entries at or beyond the drawn height keep values from earlier
     * calls and are not read.
     */
    private final float[] rowStarts;
    private final float[] rowEnds;
    private final Rect contentBounds;
    /**
     * Copy of contentBounds taken together with adaptiveScale, only for the first adaptive icon
     * measured.
     */
    private final Rect savedBounds;
    private final Bitmap testBitmap;
    private Canvas testCanvas;
    private Paint whitePaint;
    /**
     * XOR fill: where the path covers a pixel the mask already made opaque, both cancel, leaving
     * only the parts where the two shapes differ.
     */
    private final Paint xorPaint;
    /**
     * A stroke of 2dp drawn with DST_OUT erases a band along the path outline, so small mismatches
     * right at the edge do not count as differences.
     */
    private final Paint strokePaint;
    private final Matrix matrix;
    private int randomSeed;
    /**
     * Zero means no adaptive icon has been measured yet; the first such measurement stores its
     * scale here, and that value is kept afterwards.
     */
    private float adaptiveScale;
    private File cacheDir;
    private Random random;
    // Turned off for some host packages, which then keep the original icon scale.
    private boolean normalizationEnabled = true;

    private IconNormalizer(Context context) {
        // Twice the pixel size of 50dp; drawables up to this size are drawn at their intrinsic
        // size, larger ones are scaled down to fit.
        iconSize = DynamicGrid.pxFromDp(50, context.getResources().getDisplayMetrics()) * 2;
        maskBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);
        alphaBytes = new byte[iconSize * iconSize];
        pixels = new int[iconSize * iconSize];
        rowStarts = new float[iconSize];
        rowEnds = new float[iconSize];
        contentBounds = new Rect();
        savedBounds = new Rect();
        testBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        testCanvas = new Canvas(testBitmap);
        whitePaint = new Paint();
        whitePaint.setColor(android.graphics.Color.WHITE);
        xorPaint = new Paint();
        xorPaint.setColor(android.graphics.Color.RED);
        xorPaint.setStyle(Paint.Style.FILL);
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2.0f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(android.graphics.Color.BLACK);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        matrix = new Matrix();
        int[] testPixels = new int[iconSize * iconSize];
        adaptiveScale = 0.0f;
        cacheDir = context.getExternalFilesDir(null);
        random = new Random();

        String pkgName = context.getPackageName();
        // Six host package names for which getNormalizationScale returns 1 without measuring.
        boolean result = "com.soltalor.launcher".equals(pkgName) || "com.or.launcher.oreo".equals(pkgName)
                || "com.t13.launcher".equals(pkgName) || "com.color.launcher".equals(pkgName)
                || "com.hope.launcher".equals(pkgName) || "com.flower.launcher".equals(pkgName);
        if (result) {
            normalizationEnabled = false;
        }
    }

    /**
     * Rewrites the edge values between start and end so that they follow a convex outline,
     * linearly filling the rows in between.
     */
    private static void smoothEdges(float[] row, int direction, int start, int end) {
        // Worked example for left edges (direction 1) with x = 3, 5, 4 over rows 0..2: row 1 gives
        // slope 2 from row 0; row 2 changes the slope by -3, the wrong way, so the anchor steps
        // back to row 0, the new slope is (4-3)/2 = 0.5, and rows 0..1 become 3 and 3.5, filling
        // the notch at row 1.
        float[] gradients = new float[row.length - 1];
        int startValue = start;
        float gradient = Float.MAX_VALUE;
        int i = start + 1;
        while (i <= end) {
            // Rows marked -1 have no content; they are skipped here and then overwritten by the
            // straight line between their nearest non-empty neighbours.
            if (row[i] <= -1.0f) {
                i++;
                continue;
            }
            if (gradient == Float.MAX_VALUE) {
                startValue = start;
            } else {
                // Change in slope against the previous segment; with direction 1 a negative change
                // means the left edge bends inward, and direction -1 mirrors this for right edges.
                gradient = (row[i] - row[startValue]) / (i - startValue) - gradient;
                if (direction * gradient < 0.0f) {
                    // Step back while the slope from the earlier point still lies on the
                    // wrong side of the gradient stored there.
                    do {
                        if (startValue <= start) {
                            break;
                        }
                        startValue--;
                    } while (((row[i] - row[startValue]) / (i - startValue) - gradients[startValue]) * direction < 0.0f);
                }
            }
            gradient = (row[i] - row[startValue]) / (i - startValue);
            for (int j = startValue; j < i; j++) {
                gradients[j] = gradient;
                row[j] = row[startValue] + ((j - startValue) * gradient);
            }
            // The current row becomes the next anchor; gradients[j] keeps each rewritten row's
            // slope so later backtracking can compare against it.
            startValue = i++;
        }
    }

    /**
     * Created once under the lock from the first caller's context; later contexts are ignored, so
     * display metrics and the package check come from that first call.
     */
    public static IconNormalizer getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new IconNormalizer(context);
            }
        }
        return sInstance;
    }

    /**
     * Checks the last measured icon against shapePath, which must be in unit coordinates because
     * it is scaled by the content width and height and moved to the content's top-left corner;
     * reads contentBounds and maskBitmap as getNormalizationScale left them.
     */
    private boolean testPathShape(Path path) {
        float widthHeightRatio = (float) contentBounds.width() / contentBounds.height();
        // Only near-square content qualifies: 100 by 104 pixels gives a ratio of about 0.96,
        // inside the 0.05 tolerance, while 100 by 110 gives about 0.91 and fails.
        if (Math.abs(widthHeightRatio - 1) > 0.05f)
            return false;

        randomSeed = random.nextInt();
        testBitmap.eraseColor(0);
        testCanvas.drawBitmap(maskBitmap, 0, 0, whitePaint);

        matrix.reset();
        matrix.setScale(contentBounds.width(), contentBounds.height());
        matrix.postTranslate(contentBounds.left, contentBounds.top);
        // Path.transform(Matrix) rewrites the path in place, so the caller's shapePath is left in
        // pixel coordinates after this call.
        path.transform(matrix);
        testCanvas.drawPath(path, xorPaint);
        testCanvas.drawPath(path, strokePaint);

        // For shapes that have technically different paths written, there
        // should not be any difference between them when drawn on the canvas.
        if (!hasFewOpaquePixels(testBitmap))
            return false;

        return true;
    }
    /**
     * We can tell shapes are different when drawn using a XOR operation. If they are same, then
     * there should not be any opaque pixels left.
     */
    private boolean hasFewOpaquePixels(Bitmap bitmap) {
        // Reads only the content rectangle, packed with a stride of its width, into the shared
        // pixel buffer. With 100 by 100 content, 49 pixels with alpha above 40 give a ratio of
        // 0.0049 and pass, while 50 give exactly 0.005 and fail.
        int width = contentBounds.width();
        int height = contentBounds.height();
        
        bitmap.getPixels(pixels, 0, width, contentBounds.left, contentBounds.top, width, height);
        int opaquePixelsLeft = 0;
        for (int i = 0; i < width * height; i++) {
            if (android.graphics.Color.alpha(pixels[i]) > 40)
                opaquePixelsLeft++;
        }

        float ratio = (float) opaquePixelsLeft / (contentBounds.width() * contentBounds.height());
        return ratio < 0.005f;
    }

    /**
     * Same mask scan as getNormalizationScale, but the bitmap is stretched from its full size onto
     * the target size. Returns new rects {content bounds, inner bounds}; both stay empty when
     * nothing is above the alpha threshold. The local contentBounds hides the field, so this call
     * leaves the bounds that testPathShape reads untouched.
     */
    public synchronized Rect[] getBounds(Bitmap bitmap) {
        Rect contentBounds = new Rect();
        Rect adaptiveBounds = new Rect();
        Rect[] bounds = new Rect[]{contentBounds, adaptiveBounds};
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && height > 0) {
            // Oversized input keeps its aspect ratio: with iconSize 300, a 600 by 400 source
            // becomes 300 by 200.
            if (width > iconSize || height > iconSize) {
                int max = Math.max(width, height);
                width = iconSize * width / max;
                height = iconSize * height / max;
            }
        } else {
            if (width <= 0 || width > iconSize) {
                width = iconSize;
            }
            if (height <= 0 || height > iconSize) {
                height = iconSize;
            }
        }
        maskBitmap.eraseColor(0);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect2 = new Rect(0, 0, width, height);
        maskCanvas.drawBitmap(bitmap, rect, rect2, null);
        ByteBuffer buffer = ByteBuffer.wrap(alphaBytes);
        ((Buffer) buffer).rewind();
        maskBitmap.copyPixelsToBuffer(buffer);
        int minX = iconSize + 1;
        int maxX = -1;
        int minY = -1;
        int maxY = -1;
        // The copied buffer is walked as rows of iconSize bytes; after scanning width bytes of a
        // row, the loop jumps over the unused tail of that row.
        int skip = iconSize - width;
        int offset = 0;
        for (int y = 0; y < height; y++) {
            int rowFirstX = -1;
            int rowLastX = -1;
            for (int x = 0; x < width; x++) {
                if ((alphaBytes[offset] & 0xFF) > 40) {
                    if (rowFirstX == -1) {
                        rowFirstX = x;
                    }
                    rowLastX = x;
                }
                offset++;
            }
            offset += skip;
            rowStarts[y] = rowFirstX;
            rowEnds[y] = rowLastX;
            if (rowFirstX != -1) {
                if (minY == -1) {
                    minY = y;
                }
                minX = Math.min(minX, rowFirstX);
                maxX = Math.max(maxX, rowLastX);
                maxY = y;
            }
        }
        if (minY == -1 || maxX == -1) {
            return bounds;
        }
        smoothEdges(rowStarts, 1, minY, maxY);
        smoothEdges(rowEnds, -1, minY, maxY);
        for (int y = 0; y < height; y++) {
            if (rowStarts[y] > -1.0f) {
                float x = rowEnds[y];
            }
        }
        contentBounds.left = minX;
        contentBounds.right = maxX;
        contentBounds.top = minY;
        contentBounds.bottom = maxY;
        int centerX = (minX + maxX) / 2;
        int centerY = (minY + maxY) / 2;
        // Seeds a 2 by 2 box at the centre of the content and grows it by one pixel on every side
        // while all four corners stay above the alpha threshold and the left and top edges stay
        // above 0.
        adaptiveBounds.left = centerX - 1;
        adaptiveBounds.right = centerX + 1;
        adaptiveBounds.top = centerY - 1;
        adaptiveBounds.bottom = centerY + 1;
        // Grow the inner bounds from the center while all four corners stay opaque.
        while (adaptiveBounds.left > 0 && adaptiveBounds.top > 0 &&
                (alphaBytes[adaptiveBounds.top * iconSize + adaptiveBounds.left] & 0xFF) > 40 &&
                (alphaBytes[adaptiveBounds.top * iconSize + adaptiveBounds.right] & 0xFF) > 40 &&
                (alphaBytes[adaptiveBounds.bottom * iconSize + adaptiveBounds.left] & 0xFF) > 40 &&
                (alphaBytes[adaptiveBounds.bottom * iconSize + adaptiveBounds.right] & 0xFF) > 40) {
            adaptiveBounds.left--;
            adaptiveBounds.right++;
            adaptiveBounds.top--;
            adaptiveBounds.bottom++;
        }

        return bounds;
    }

    /**
     * Returns 1 when normalization is off, the icon is empty, or its smoothed area is within the
     * allowed fraction; otherwise returns a factor below 1. Also stores contentBounds, writes
     * insets into iconBounds when it is given, and stores the shape test result when isShape is
     * non-empty.
     */
    public synchronized float getNormalizationScale(Drawable drawable, RectF iconBounds,
                                                    Path shapePath, boolean[] isShape) {
        if (!normalizationEnabled) {
            // Normalization is turned off, keep the scale at 1.
            return 1.0f;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            if (width > iconSize || height > iconSize) {
                int max = Math.max(width, height);
                width = iconSize * width / max;
                height = iconSize * height / max;
            }
        } else {
            // A size of 0 or less, as some drawables report, or one that is too large falls back
            // to iconSize on that axis: width -1 with height 120 gives iconSize by 120.
            if (width <= 0 || width > iconSize) {
                width = iconSize;
            }
            if (height <= 0 || height > iconSize) {
                height = iconSize;
            }
        }

        maskBitmap.eraseColor(0);
        // Draw the icon on mask bitmap with left, top co-ordinates set to 0.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(maskCanvas);
        ByteBuffer buffer = ByteBuffer.wrap(alphaBytes);
        ((Buffer) buffer).rewind();
        maskBitmap.copyPixelsToBuffer(buffer);

        int minX = iconSize + 1;
        int maxX = -1;
        int minY = -1;
        int maxY = -1;
        int skip = iconSize - width;
        int offset = 0;
        for (int y = 0; y < height; y++) {
            int rowFirstX = -1;
            int rowLastX = -1;
            for (int x = 0; x < width; x++) {
                if ((alphaBytes[offset] & 0xFF) > 40) {
                    if (rowFirstX == -1) {
                        rowFirstX = x;
                    }
                    rowLastX = x;
                }
                offset++;
            }
            offset += skip;
            rowStarts[y] = rowFirstX;
            rowEnds[y] = rowLastX;
            if (rowFirstX != -1) {
                if (minY == -1) {
                    minY = y;
                }
                minX = Math.min(minX, rowFirstX);
                maxX = Math.max(maxX, rowLastX);
                maxY = y;
            }
        }

        if (minY == -1 || maxX == -1) {
            return 1.0f;
        }

        // Smoothing makes the outline convex, so notches and gaps between opaque parts count as
        // filled when the area is summed below.
        smoothEdges(rowStarts, 1, minY, maxY);
        smoothEdges(rowEnds, -1, minY, maxY);
        // Area of the shape
        float area = 0.0f;

        for (int y = 0; y < height; y++) {
            float rowStartX = rowStarts[y];
            if (rowStartX > -1.0f) {
                // Width of the smoothed span in this row, counting both edge pixels: start 10 and
                // end 89 give 80.
                float diff = rowEnds[y] - rowStartX + 1.0f;
                area += diff;
            }
        }
        // The fill ratio of the bounding box picks the allowed area: a ratio below 0.78539819
        // allows 0.6597222 of the canvas, and above it the allowance falls linearly to 0.6510417
        // for a fully filled box.
        float percentFilled = area / ((maxY + 1 - minY) * (maxX + 1 - minX));
        float maxPercentFilled = percentFilled < 0.78539819f
                ? 0.6597222f
                : ((1.0f - percentFilled) * 0.040449437f) + 0.6510417f;
        contentBounds.left = minX;
        contentBounds.right = maxX;
        contentBounds.top = minY;
        contentBounds.bottom = maxY;

        if (iconBounds != null) {
            // Insets as fractions of the drawn size, measured from each side: width 100 with minX
            // 10 and maxX 89 gives left 0.1 and right 0.11, since maxX is the last opaque column.
            iconBounds.set(((float) minX) / width, (float) minY / height, 1.0f - (((float) maxX) / width),
                    1.0f - ((float) maxY / height));
        }
        // Must come after contentBounds is set above, since testPathShape reads it.
        if (isShape != null && isShape.length > 0) {
            isShape[0] = testPathShape(shapePath);
        }
        area /= width * height;
        // Scaling both axes by the square root scales the area by the fraction itself. A fully
        // opaque 100 by 100 square has area 1 and an allowance of 0.6510417, so its scale is about
        // 0.807.
        float scale = area > maxPercentFilled ? (float) Math.sqrt(maxPercentFilled / area) : 1.0f;
        // Remember the first scale and bounds computed for an adaptive icon.
        if (Utilities.isSdkAtLeast26 && drawable instanceof AdaptiveIconDrawable && adaptiveScale == 0.0f) {
            adaptiveScale = scale;
            savedBounds.set(contentBounds);
        }
        return scale;
    }

    public int getIconSize() {
        return iconSize;
    }
}
