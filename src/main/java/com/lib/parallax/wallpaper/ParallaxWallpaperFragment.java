package com.lib.parallax.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import geometry.ParallaxFiles;

/**
 * Shows a creator's saved layer frames (background first, then one transparent layer each) as the
 * editor's parallax preview. The layers move with tilt in a GL view (ParallaxRenderer), which
 * cannot render here: this view stands in for it and draws the layers still, stacked on their
 * centres, the way each frame was laid out.
 */
public class ParallaxWallpaperFragment extends Fragment {

    private final ArrayList<String> framePaths = new ArrayList<>();
    private LayerStackView layerView;

    public void setFramePaths(List<String> paths) {
        framePaths.clear();
        framePaths.addAll(paths);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layerView = new LayerStackView(inflater.getContext());
        layerView.setLayers(decodeFrames(framePaths));
        return layerView;
    }

    /** Loads the frames set last. */
    public void reload() {
        if (layerView != null) {
            layerView.setLayers(decodeFrames(framePaths));
        }
    }

    /** Pauses or resumes the tilt animation of the GL view; the still stand-in has none. */
    public void setActive(boolean active) {
    }

    /** Touch moves the layers in the GL view; the still stand-in ignores it. */
    public void handleTouchEvent(MotionEvent event) {
    }

    /**
     * Sets the wallpaper from the layer frames: the layers are flattened on their centres into one
     * screen-size image, which is applied like a still wallpaper (there is no parallax live
     * wallpaper service in the app to hand the frames to).
     */
    public static void applyWallpaper(Context context, ArrayList<String> paths) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        PointF size = ParallaxFiles.getScreenSize(context.getResources(), windowManager);
        Bitmap wallpaper = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        drawLayers(new Canvas(wallpaper), decodeFrames(paths), wallpaper.getWidth(), wallpaper.getHeight());
        ParallaxFiles.applyWallpaper(context, wallpaper, size);
        ParallaxFiles.saveWallpaperFile(context, "", size);
    }

    private static ArrayList<Bitmap> decodeFrames(List<String> paths) {
        ArrayList<Bitmap> layers = new ArrayList<>();
        for (String path : paths) {
            Bitmap layer = BitmapFactory.decodeFile(path);
            if (layer != null) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /** Each frame is larger than the screen with its content centred, so it is drawn centred. */
    private static void drawLayers(Canvas canvas, List<Bitmap> layers, int width, int height) {
        for (Bitmap layer : layers) {
            canvas.drawBitmap(layer, (width - layer.getWidth()) / 2f, (height - layer.getHeight()) / 2f, null);
        }
    }

    /** The stand-in for the GL view. */
    static class LayerStackView extends View {

        private List<Bitmap> layers = new ArrayList<>();

        LayerStackView(Context context) {
            super(context);
        }

        void setLayers(List<Bitmap> layers) {
            this.layers = layers;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawLayers(canvas, layers, getWidth(), getHeight());
        }
    }
}
