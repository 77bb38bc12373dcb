package com.lib.parallax.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parallax wallpaper preview: a GL view drawing the saved layer frames with ParallaxRenderer,
 * the layers moving against each other with the tilt (or the offset) handed to the renderer.
 */
public class ParallaxPreviewView extends GLSurfaceView implements ParallaxRenderer.RenderHost {

    final ParallaxRenderer renderer;
    private final PreviewRenderer previewRenderer = new PreviewRenderer();

    public ParallaxPreviewView(Context context) {
        this(context, null);
    }

    public ParallaxPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new ParallaxRenderer(context, this);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // The renderer asks for each frame (requestRender) as it takes in the tilt.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public PreviewRenderer getRenderer() {
        return previewRenderer;
    }

    public void setSensitivityX(float sensitivity) {
        renderer.setScaleX(sensitivity);
    }

    public void setSensitivityY(float sensitivity) {
        renderer.setScaleY(sensitivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.start();
    }

    @Override
    public void onPause() {
        renderer.cancelFrame();
        super.onPause();
    }

    /** Like the GL thread, the renderer's frames run while the view is attached. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        renderer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        renderer.cancelFrame();
        super.onDetachedFromWindow();
    }

    /** Hands the renderer a touch given in window coordinates. */
    public void handleTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        getLocationInWindow(location);
        renderer.dispatchTouchEvent(event, location);
    }

    @Override
    public void onLoadFinished(boolean hasParallaxLayers) {
    }

    /** The layers and the offset of the preview, handed on to the ParallaxRenderer. */
    public class PreviewRenderer {

        /**
         * Frames are named by their index ("0.png" the background) and drawn in list order, so they are
         * passed on sorted by index whatever order the list has.
         */
        public void setImagePaths(List paths) {
            ArrayList<String> sorted = new ArrayList<>();
            for (Object path : paths) {
                sorted.add(String.valueOf(path));
            }
            Collections.sort(sorted, (a, b) -> Integer.compare(frameIndex(a), frameIndex(b)));
            renderer.setTextureFiles(sorted);
            // The layers are loaded on the GL thread at the next frame.
            renderer.requestReload();
            requestRender();
        }

        /** The offset runs from -0.5 to 0.5 on each axis; it tilts the layers by that angle. */
        public void setOffset(float x, float y) {
            renderer.setTiltFromAngles(x, y);
        }

        private int frameIndex(String path) {
            try {
                return Integer.parseInt(new File(path).getName().replace(".png", ""));
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }
    }
}
