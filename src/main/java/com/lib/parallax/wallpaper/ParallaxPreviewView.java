package com.lib.parallax.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parallax wallpaper preview: the saved layer frames (background first) drawn over each other,
 * each shifted by the renderer's offset in proportion to its depth, so a moving offset shows the
 * layers sliding against each other. It stands where the GL preview view of the wallpaper library
 * would (ParallaxRenderer needs shaders that cannot run here) and draws with a Canvas instead.
 */
public class ParallaxPreviewView extends View {
    /**
     * How far the front layer moves, as a share of the view's width or height, at an offset of
     * 1 and a sensitivity of 1. The background does not move.
     */
    private static final float MAX_SHIFT = 0.1f;

    private final PreviewRenderer renderer = new PreviewRenderer();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float sensitivityX = 1f;
    private float sensitivityY = 1f;

    public ParallaxPreviewView(Context context) {
        super(context);
    }

    public ParallaxPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewRenderer getRenderer() {
        return renderer;
    }

    public void setSensitivityX(float sensitivity) {
        sensitivityX = sensitivity;
        invalidate();
    }

    public void setSensitivityY(float sensitivity) {
        sensitivityY = sensitivity;
        invalidate();
    }

    /** Draws the current layers again, as a GL view redraws when it resumes. */
    public void onResume() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Bitmap> layers = renderer.layers;
        int count = layers.size();
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < count; i++) {
            Bitmap layer = layers.get(i);
            // Each layer covers the view, scaled up by the largest shift so moving shows no edge.
            float scale = Math.max((float) width / layer.getWidth(), (float) height / layer.getHeight())
                    * (1 + 2 * MAX_SHIFT);
            float w = layer.getWidth() * scale;
            float h = layer.getHeight() * scale;
            float depth = count > 1 ? (float) i / (count - 1) : 0;
            float dx = renderer.offsetX * sensitivityX * depth * MAX_SHIFT * width;
            float dy = renderer.offsetY * sensitivityY * depth * MAX_SHIFT * height;
            float left = (width - w) / 2 + dx;
            float top = (height - h) / 2 + dy;
            canvas.drawBitmap(layer, null, new RectF(left, top, left + w, top + h), paint);
        }
    }

    /**
     * Holds the layers and the offset the preview draws. The offset runs from -0.5 to 0.5 on
     * each axis, 0 being the layers' rest position.
     */
    public class PreviewRenderer {
        private List<Bitmap> layers = new ArrayList<>();
        private float offsetX;
        private float offsetY;

        /**
         * Loads the layer frames. Frames are named by their index ("0" the background), so they are
         * drawn in that order whatever order the list has; unreadable files are left out.
         */
        public void setImagePaths(List paths) {
            ArrayList<String> sorted = new ArrayList<>();
            for (Object path : paths) {
                sorted.add(String.valueOf(path));
            }
            Collections.sort(sorted, (a, b) -> Integer.compare(frameIndex(a), frameIndex(b)));
            ArrayList<Bitmap> loaded = new ArrayList<>();
            for (String path : sorted) {
                Bitmap layer = decode(path);
                if (layer != null) {
                    loaded.add(layer);
                }
            }
            layers = loaded;
            postInvalidate();
        }

        public void setOffset(float x, float y) {
            offsetX = x;
            offsetY = y;
            postInvalidate();
        }

        private int frameIndex(String path) {
            try {
                return Integer.parseInt(new File(path).getName());
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }

        /** Frames are screen-sized; they are read at a quarter of that, enough for a preview. */
        private Bitmap decode(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
