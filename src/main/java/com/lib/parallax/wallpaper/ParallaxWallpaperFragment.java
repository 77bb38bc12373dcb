package com.lib.parallax.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
 * editor's parallax preview: a ParallaxPreviewView draws them with ParallaxRenderer, the layers
 * moving with the tilt of the device and taking the editor's touches.
 */
public class ParallaxWallpaperFragment extends Fragment {

    private final ArrayList<String> framePaths = new ArrayList<>();
    private ParallaxPreviewView previewView;

    /** The accelerometer's gravity tilts the layers. */
    private final SensorEventListener tiltListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            previewView.renderer.setGravity(event.values[0], event.values[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setFramePaths(List<String> paths) {
        framePaths.clear();
        framePaths.addAll(paths);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        previewView = new ParallaxPreviewView(inflater.getContext());
        previewView.getRenderer().setImagePaths(framePaths);
        setActive(true);
        return previewView;
    }

    @Override
    public void onDestroyView() {
        setActive(false);
        super.onDestroyView();
    }

    /** Loads the frames set last. */
    public void reload() {
        if (previewView != null) {
            previewView.getRenderer().setImagePaths(framePaths);
        }
    }

    /** Resumes or pauses the GL view and its tilt. */
    public void setActive(boolean active) {
        SensorManager sensors = (SensorManager) previewView.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (active) {
            previewView.onResume();
            sensors.registerListener(tiltListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            previewView.onPause();
            sensors.unregisterListener(tiltListener);
        }
    }

    /** Hands a touch on the editor to the renderer. */
    public void handleTouchEvent(MotionEvent event) {
        previewView.handleTouchEvent(event);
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
}
