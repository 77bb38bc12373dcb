/*
 * Supplies image bytes through openStream and builds decoding helpers on top of it. The three
 * factories return anonymous subclasses that read a raw resource, a byte array or a content Uri,
 * each wrapped in a new BufferedInputStream per call. getDimensions and getOrientation each open,
 * read and close their own stream, and loadSampled opens up to three more, so any subclass must be
 * able to reopen its data from the start. loadSampled decodes one region with subsampling, falling
 * back to a full decode plus crop, then rotates and scales it to the requested size.
 */
package bitmapsource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import imageio.ExifUtils;
import imageio.IoUtils;

public abstract class ImageSource {

    public static ImageSource fromResource(final Resources resources, final int resId) {
        return new ImageSource() {
            @Override
            public InputStream openStream() {
                return new BufferedInputStream(resources.openRawResource(resId));
            }
        };
    }

    public static ImageSource fromBytes (final byte[] data) {
        return new ImageSource() {

            @Override
            public InputStream openStream() {
                return new BufferedInputStream(new ByteArrayInputStream(data));
            }
        };
    }

    public static ImageSource fromUri(final Context context, final Uri uri) {
        return new ImageSource() {
            @Override
            public InputStream openStream() throws FileNotFoundException {
                return new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            }
        };
    }

    /**
     * Returns a stream positioned at the start of the image each time it is called; callers close
     * it.
     */
    public abstract InputStream openStream() throws FileNotFoundException;

    /**
     * Decodes only the header via inJustDecodeBounds; returns null when no stream opens or the
     * decoder reports a zero width or height.
     */
    public Point getDimensions() {

        InputStream inputStream = openStreamSafely();
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            IoUtils.close(inputStream);
            if (options.outWidth != 0 && options.outHeight != 0) {
                return new Point(options.outWidth, options.outHeight);
            }
        }
        return null;
    }

    /**
     * Any IOException or NullPointerException while opening or reading Exif data yields 0, and the
     * stream is closed in every case.
     */
    public int getOrientation(Context context) {

        InputStream inputStream = null;
        try {
            inputStream = openStream();
            return ExifUtils.getOrientation(new BufferedInputStream(inputStream), context);
        } catch (IOException e) {
            return 0;
        } catch (NullPointerException npe) {
            return 0;
        } finally {
            IoUtils.close(inputStream);
        }
    }

    /**
     * Turns an IOException from openStream into null, so callers test for null instead of
     * catching.
     */
    public InputStream openStreamSafely() {
        try {
            return openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * rect is in the coordinates of the image after rotation and is modified in place. width and
     * height are target sizes, where 0 or less means no target on that axis. Returns null when
     * dimensions are unknown, the region is empty or nothing decodes.
     */
    public Bitmap loadSampled(RectF rect, int width, int height, int rotation) {

        Matrix matrix = new Matrix();
        Rect source = new Rect();
        Bitmap bitmap = null;
        Bitmap regionBitmap = null;
        Point dimensions = getDimensions();

        if (dimensions == null) {
            return null;
        }

        // Rotating the image corner (w, h) and taking absolute values gives the rotated size for
        // multiples of 90°. With a 4000 x 3000 image at 90°, rect (0,0,3000,4000) is centered to
        // (-1500,-2000,1500,2000), rotated by -90° to (-2000,-1500,2000,1500) and shifted by
        // (2000,1500) to (0,0,4000,3000).
        if (rotation > 0) {
            // map the requested region back into the unrotated image's coordinates
            Matrix tempMatrix = new Matrix();
            matrix.setRotate(rotation);
            tempMatrix.setRotate(-rotation);
            rect.roundOut(source);
            rect.set(source);
            float[] vertices = new float[]{dimensions.x, dimensions.y};
            matrix.mapPoints(vertices);
            vertices[0] = Math.abs(vertices[0]);
            vertices[1] = Math.abs(vertices[1]);
            rect.offset(-vertices[0] / 2f, -vertices[1] / 2f);
            tempMatrix.mapRect(rect);
            rect.offset(dimensions.x / 2, dimensions.y / 2);
        }

        rect.roundOut(source);
        if (source.width() <= 0 || source.height() <= 0) {
            return null;
        }

        // Integer ratios between the source region and the target pick the smaller factor, never
        // below 1: a 4000 x 3000 region for a 1000 x 1000 target gives min(4, 3) = 3.
        int xSampleSize = width > 0 ? source.width() / width : 1;
        int ySampleSize = height > 0 ? source.height() / height : 1;
        int sampleSize = Math.max(1, Math.min(xSampleSize, ySampleSize));

        InputStream stream = null;
        BitmapRegionDecoder decoder = null;

        // The stream is closed in finally whether or not the region decoder was created, and the
        // decoder is recycled right after its single decodeRegion call.
        try {
            stream = openStream();
            decoder = BitmapRegionDecoder.newInstance(stream, false);
        } catch (IOException ex) {
            decoder = null;
        } finally {
            IoUtils.close(stream);
        }

        if (decoder != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (sampleSize > 1) {
                options.inSampleSize = sampleSize;
            }
            regionBitmap = decoder.decodeRegion(source, options);
            decoder.recycle();
        }

        if (regionBitmap == null) {
            // fall back to decoding the whole image and cropping it
            stream = openStreamSafely();
            if (stream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (sampleSize > 1) {
                    options.inSampleSize = sampleSize;
                }
                bitmap = BitmapFactory.decodeStream(stream, null, options);
                IoUtils.close(stream);
            } else {
                bitmap = null;
            }
            if (bitmap != null) {

                int scale = dimensions.x / bitmap.getWidth();
                rect.left /= scale;
                rect.top /= scale;
                rect.bottom /= scale;
                rect.right /= scale;
                rect.roundOut(source);

                // Clamps the crop to the decoded bitmap: it shrinks to the bitmap's size first,
                // then shifts left or up so its right and bottom edges fit.
                if (source.width() > bitmap.getWidth()) {
                    source.right = source.left + bitmap.getWidth();
                }
                if (source.right > bitmap.getWidth()) {
                    source.offset(-(source.right - bitmap.getWidth()), 0);
                }
                if (source.height() > bitmap.getHeight()) {
                    source.bottom = source.top + bitmap.getHeight();
                }
                if (source.bottom > bitmap.getHeight()) {
                    source.offset(0, -(source.bottom - bitmap.getHeight()));
                }
                regionBitmap = Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
            }
        }

        bitmap = null;
        if (regionBitmap == null) {
            return null;
        } else if ((width > 0 && height > 0) || rotation > 0) {
            float[] vertices = new float[]{regionBitmap.getWidth(), regionBitmap.getHeight()};
            matrix.mapPoints(vertices);
            vertices[0] = Math.abs(vertices[0]);
            vertices[1] = Math.abs(vertices[1]);

            int maxWidth;
            int maxHeight;
            if (width > 0 && height > 0) {
                maxWidth = width;
                maxHeight = height;
            } else {

                maxWidth = Math.round(vertices[0]);
                maxHeight = Math.round(vertices[1]);
            }

            RectF inRect = new RectF(0, 0, vertices[0], vertices[1]);
            RectF outRect = new RectF(0, 0, maxWidth, maxHeight);

            Matrix outMatrix = new Matrix();

            // FILL stretches to the target independently on each axis, so the aspect ratio is not
            // kept.
            if (rotation == 0) {
                outMatrix.setRectToRect(inRect, outRect, Matrix.ScaleToFit.FILL);
            } else {

                // setConcat(a, b) applies b first, so the region is centered on the origin,
                // rotated, moved to the center of the rotated size and finally stretched to the
                // target.
                Matrix negativeMatrix = new Matrix();
                negativeMatrix.setTranslate(-regionBitmap.getWidth() / 2f, -regionBitmap.getHeight() / 2f);
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(rotation);
                Matrix positiveMatrix = new Matrix();
                positiveMatrix.setTranslate(vertices[0] / 2f, vertices[1] / 2f);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setRectToRect(inRect, outRect, Matrix.ScaleToFit.FILL);
                Matrix preMatrix = new Matrix();
                preMatrix.setConcat(rotationMatrix, negativeMatrix);
                Matrix postMatrix = new Matrix();
                postMatrix.setConcat(scaleMatrix, positiveMatrix);
                outMatrix.setConcat(postMatrix, preMatrix);
            }

            bitmap = Bitmap.createBitmap((int) outRect.width(), (int) outRect.height(), Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(regionBitmap, outMatrix, paint);
            } else {
                // If no output bitmap is created, the unrotated, unscaled region is returned
                // instead.
                bitmap = regionBitmap;
            }
        } else {
            bitmap = regionBitmap;
        }
        return bitmap;
    }
}
