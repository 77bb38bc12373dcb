/*
 * Draws a stack of bitmap layers in OpenGL ES 2.0, each shifted by a smoothed tilt offset.
 * setGravity or setTiltFromAngles write target tilt values. After start(), a single scheduler
 * thread copies them into the drawing tilt about every 16 ms and asks the host to render.
 * onDrawFrame runs on the GL thread: it first performs any reload flagged by requestReload, which
 * rebuilds the layers from the list given to setTextureFiles. It then draws every layer and caps
 * the frame rate. When the reload loads at least one mask, parallaxEnabled selects an orbiting
 * camera; otherwise it selects a plain pan.
 */
package com.lib.parallax.wallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import graphics.BitmapWarpRenderer;
import graphics.PrefReader;
import graphics.ShaderEffect;
import graphics.SphericalPoint;
import graphics.StringIds;

/**
 * OpenGL renderer for the parallax wallpaper
 */
@SuppressWarnings("NullableProblems")
public class ParallaxRenderer implements GLSurfaceView.Renderer{
    /**
     * Callbacks to the owner: onLoadFinished gets true when a reload left at least one layer, and
     * requestRender is called from the scheduler thread and from onSurfaceChanged.
     */
    public interface RenderHost {
        void onLoadFinished(boolean hasParallaxLayers);
        void requestRender();
    }

    /**
     * Receives the live layers list itself after each reload, not a snapshot.
     */
    public interface LayersListener {
        void onLayersLoaded(ArrayList layers);
    }

    private RenderHost host;
    private LayersListener layersListener;
    private final Context context;
    private ShaderEffect effect;

    /**
     * Matrix for combine model transformation, view matrix.
     */
    private final float[] mvpMatrix           = new float[16];
    /**
     * The projection is rebuilt only in onSurfaceChanged; the view matrix is rebuilt for every
     * layer in drawLayers and combined as projection times view into mvpMatrix.
     */
    private final float[] projectionMatrix     = new float[16];
    private final float[] viewMatrix          = new float[16];

    /**
     * One thread runs frameTask; release() shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Kept so start() and cancelFrame() can stop the repeating task before scheduling a new one.
     */
    private ScheduledFuture frameFuture;

    /**
     * Draw order: index 0 is drawn first, so later layers blend over it; reloadLayers inserts
     * "back" layers at index 0.
     */
    private final ArrayList<BitmapWarpRenderer> layers = new ArrayList<>();
    private final Runnable frameTask = new Runnable() {
        public void run() {
            syncTilt();
        }
    };

    private float aspectRatio;

    private int viewHeight;
    private int viewWidth;

    /**
     * Zero means no frame has been timed yet; frameDelta is the last frame time in seconds.
     */
    private long       lastFrameTime;
    private float      frameDelta;

    /**
     * Targets are clamped to [-1, 1] by setGravity or lie there via sine; syncTilt copies them
     * into tiltX and tiltY.
     */
    private float      tiltX, tiltY, targetTiltX, targetTiltY;
    /**
     * layerOffset is the smoothed offset carried across frames; targetOffset is per-frame scratch.
     */
    private float[]    layerOffset = new float[2];
    private float[]    targetOffset = new float[2];
    /**
     * When non-null, these are indexed by a layer's position in layers and applied at the end of
     * each reload.
     */
    private float[]    layerMotionX;
    private float[]    layerMotionY;
    private float[]    layerDepthX;
    private float[]    layerDepthY;
    private float[]    layerOffsetX;
    private float[]    layerOffsetY;
    /**
     * Entries starting with "data" are opened as assets; all others are opened as file paths.
     */
    private ArrayList textureFiles = new ArrayList();
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Reset to false at each reload and set true only when some layer's mask loads.
     */
    private boolean parallaxEnabled = true;
    private SphericalPoint eye = new SphericalPoint();
    /**
     * Volatile because requestReload may run on a different thread than onDrawFrame, which reads
     * it.
     */
    private volatile boolean reloadPending;
    /**
     * Used only when both arrays are non-null and animatedLayers has one entry per loaded layer.
     */
    private boolean[] animateFlags;
    private boolean[] animatedLayers;
    /**
     * When true, file-path entries at indexes 0 and 1 are replaced by the assets "0.png" and
     * "1.png", and later file-path entries are skipped.
     */
    private boolean useNumberedImages = false;

    public ParallaxRenderer(Context context, RenderHost host) {
        super();
        this.context = context;
        this.host = host;
        // Both shader sources are read by key from the context, and the effect is built from them.
        String webGLVertex = PrefReader.readString(context, StringIds.vertexShader);
        String webGLFrag = PrefReader.readString(context, StringIds.fragmentShader);
        effect = new ShaderEffect(webGLVertex, webGLFrag);
    }

    private void drawLayers(GL10 gl) {
        // Enable transparency
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added unscaled, the premultiplied-alpha blend, so each later layer
        // covers earlier ones by its alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // In parallax mode the offset moves once per frame, 8% of the way to the target: from 0
        // toward 1 it goes 0.08, then 0.1536.
        if(parallaxEnabled){
            targetOffset[0] = tiltX * scaleX;
            targetOffset[1] = tiltY * scaleY;
            smoothTowards(layerOffset, targetOffset, 0.08f);
        }
        for (BitmapWarpRenderer layer : layers) {
            // In pan mode smoothing runs once per layer with frameDelta as the amount, so each
            // layer sees a further-advanced offset; at 60 fps each step is about 0.0167.
            if(!parallaxEnabled){
                targetOffset[0] = tiltX * scaleX;
                targetOffset[1] = tiltY * scaleY;
                smoothTowards(layerOffset, targetOffset, parallaxEnabled ? 0.08f : frameDelta);
            }
            // Horizontal shift scales with the layer's spare width at this aspect ratio and its
            // jitter factor; vertical shift scales with its padding ratio.
            float xOffset = layerOffset[0] * layer.getRemainingSpace(aspectRatio) * layer.getJitterX();
            float yOffset = layerOffset[1] * layer.getPaddingRatio() * layer.getJitterY();
            if(parallaxEnabled){
                // Masked layers get their own offset from the shared offset, scaled by shadow
                // strength and spread.
                if(layer.isUseMask()){
                    layer.setOffset(layerOffset[0] * layer.getShadowStrength(), layerOffset[1] * layer.getShadowSpread());
                }

                // The eye orbits the origin at radius 2, with both angles taken from the offset
                // times the layer's translate factors. The view is then shifted back by the layer
                // offset and scaled by the layer's current scale.
                eye.setSpherical(layerOffset[1] * layer.getTranslateY(), layerOffset[0] * layer.getTranslateX(), 2);
                Matrix.setLookAtM(viewMatrix, 0, eye.x, eye.y, eye.z, 0, 0, 0, 0, 1, 0);
                Matrix.translateM(viewMatrix, 0, -xOffset, -yOffset, 0);
                layer.updateProgress();
                float scale = layer.getScale();
                Matrix.scaleM(viewMatrix, 0, scale, scale, scale);
            } else{
                // Eye and target move together, so the layer pans without rotating.
                Matrix.setLookAtM(viewMatrix, 0, xOffset, yOffset, 2, xOffset, yOffset, 0, 0, 1, 0);
            }

            // Calculate the projection and view transformation
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

            // Draw the image with current transform
            layer.draw(mvpMatrix);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * In-place linear interpolation of the first two entries: amount 0 keeps src, 1 jumps to
     * destination, 0.25 from 0 toward 4 gives 1.
     */
    public static void smoothTowards(float[] src, float[] destination, float amount) {
        src[0] = (src[0] * (1f - amount)) + (destination[0] * amount);
        src[1] = (src[1] * (1f - amount)) + (destination[1] * amount);
    }

    /**
     * The stream is closed even when decoding throws.
     */
    private static Bitmap decodeAndClose(InputStream in) throws IOException {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Releases and drops the old layers, builds new ones from textureFiles, configures each by
     * position, then notifies the host and listener. It must run on the GL thread, which
     * onDrawFrame ensures.
     */
    private void reloadLayers() {
        for (BitmapWarpRenderer layer : layers) {
            layer.release();
        }

        layers.clear();

        parallaxEnabled = false;
        try {
            AssetManager assets = context.getAssets();
            for (int i = 0; i < textureFiles.size(); i++) {
                // A missing or unreadable file skips its own layer only; the others still load.
                try {
                    String wallpaperPath = (String) textureFiles.get(i);
                    // Entries with other extensions are skipped silently.
                    if(wallpaperPath.endsWith(".png")
                            || wallpaperPath.endsWith(".jpg")
                            || wallpaperPath.endsWith(".webp")
                            || wallpaperPath.endsWith(".jpeg")){
                        String suffix = wallpaperPath.substring(wallpaperPath.lastIndexOf("."));
                        // Mask images are not layers of their own; each is loaded beside its base
                        // image, e.g. "a_mask.png" or "aMsk.png" for "a.png".
                        if (wallpaperPath.endsWith("_mask" + suffix) || wallpaperPath.endsWith("Msk" + suffix)) {
                        } else {
                            BitmapWarpRenderer bitmapWarpRenderer;
                            String wallpaperName = "";
                            String wallpaperFileName = "";
                            // The label is the last path segment without its extension:
                            // "dir/bg_back_x_0.5_0.2.png" gives "bg_back_x_0.5_0.2".
                            String[] split = wallpaperPath.split(File.separator);
                            if(split.length > 0){
                                wallpaperFileName = split[split.length-1];
                                wallpaperName = wallpaperFileName.substring(0,wallpaperFileName.lastIndexOf("."));
                            }
                            // The layer tag is the second underscore field of the whole path when
                            // there are at least three: "dir/bg_back_1.png" gives "back", while
                            // "dir/bg_back.png" gives "".
                            String[] textures = wallpaperPath.split("_");
                            String layer = textures.length > 2 ? textures[1] : "";
                            String maskFileName = wallpaperPath.substring(0, wallpaperPath.lastIndexOf(".")) + "_mask" + suffix;
                            String maskFileName1 = wallpaperPath.substring(0, wallpaperPath.lastIndexOf(".")) + "Msk" + suffix;
                            // For asset entries, "_mask" is tried before "Msk". A layer whose
                            // masks both fail is still added, only without parallax, and it is
                            // appended in list order.
                            if (wallpaperPath.startsWith("data")) {
                                bitmapWarpRenderer = new BitmapWarpRenderer(decodeAndClose(assets.open((String) textureFiles.get(i))), layer);
                                try {
                                    bitmapWarpRenderer.setMaskBitmap(decodeAndClose(assets.open(maskFileName)));
                                    parallaxEnabled = true;
                                } catch (Exception maskError) {
                                    maskError.printStackTrace();

                                    try {
                                        bitmapWarpRenderer.setMaskBitmap(decodeAndClose(assets.open(maskFileName1)));
                                        parallaxEnabled = true;
                                    } catch (Exception fallbackMaskError) {
                                        fallbackMaskError.printStackTrace();
                                    }
                                }
                                layers.add(bitmapWarpRenderer);
                            } else {
                                bitmapWarpRenderer = new BitmapWarpRenderer(decodeAndClose(new FileInputStream((String) textureFiles.get(i))), layer);
                                // A continue here skips the label and the add for that entry.
                                if(useNumberedImages){
                                    if(i > 1){
                                        continue;
                                    } else{
                                        String name = i + ".png";
                                        bitmapWarpRenderer = new BitmapWarpRenderer(decodeAndClose(assets.open(name)), layer);
                                    }
                                }

                                // File layers check only the "_mask" name.
                                File maskFile = new File(maskFileName);
                                if (maskFile.exists()) {
                                    try {
                                        bitmapWarpRenderer.setMaskBitmap(BitmapFactory.decodeFile(maskFileName));
                                        parallaxEnabled = true;
                                    } catch (Exception maskError) {
                                        maskError.printStackTrace();
                                    }
                                }

                                if (TextUtils.equals("back", layer)) {
                                    layers.add(0, bitmapWarpRenderer);
                                } else {
                                    layers.add(bitmapWarpRenderer);
                                }
                            }
                            bitmapWarpRenderer.setLabel(wallpaperName);
                        }
                    }
                } catch (FileNotFoundException notFound) {
                    notFound.printStackTrace();
                }
            }
            // Second pass: scale animation in parallax mode, then jitter, then per-layer
            // overrides.
            for (int i = 0; i < layers.size(); i++) {
                BitmapWarpRenderer warpRenderer = layers.get(i);
                if(parallaxEnabled){
                    if(animatedLayers != null && animateFlags != null && animatedLayers.length == layers.size()){
                        if(animatedLayers[i]){
                            warpRenderer.animateScale(animateFlags[i]);
                        } else{
                            warpRenderer.resetScale();
                        }
                    } else{
                        warpRenderer.resetScale();
                    }
                }

                String label = warpRenderer.getLabel();
                boolean jitter = false;
                float jitterX = 0;
                float jitterY = 0;
                // A label with exactly five underscore fields gives explicit jitter from fields 3
                // and 4, clamped to [-1, 1]: "bg_back_x_0.5_-1.7" gives 0.5 and -1.
                if(!TextUtils.isEmpty(label)){
                    String[] parameter = label.split("_");
                    if(parameter.length == 5){
                        try{
                            jitterX = Float.parseFloat(parameter[3]);
                            jitterY = Float.parseFloat(parameter[4]);
                            jitter = true;
                        } catch (Exception e){

                        }
                    }
                }
                if(!jitter){
                    // Default jitter falls with position: with 4 entries, index 0 gets 1 and index
                    // 3 gets 0.25. The count includes masks and skipped entries.
                    warpRenderer.randomizeJitterX(1f * (textureFiles.size() - i) / textureFiles.size());
                    warpRenderer.randomizeJitterY(1f * (textureFiles.size() - i) / textureFiles.size());
                } else{
                    jitterX = Math.min(1, Math.max(-1, jitterX));
                    jitterY = Math.min(1, Math.max(-1, jitterY));
                    warpRenderer.randomizeJitterX(jitterX);
                    warpRenderer.randomizeJitterY(jitterY);
                }
                // The per-layer arrays apply last, so the offset arrays override any jitter set
                // above.
                if(layerMotionX != null) warpRenderer.setTranslateX(layerMotionX[i]);
                if(layerMotionY != null) warpRenderer.setTranslateY(layerMotionY[i]);
                if(layerOffsetX != null) warpRenderer.randomizeJitterX(layerOffsetX[i]);
                if(layerOffsetY != null) warpRenderer.randomizeJitterY(layerOffsetY[i]);
                if(layerDepthX != null) warpRenderer.setShadowStrength(layerDepthX[i]);
                if(layerDepthY != null) warpRenderer.setShadowSpread(layerDepthY[i]);
            }
        } catch (FileNotFoundException notFound) {
            notFound.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
        }

        // The host is told even after a failed reload, with whatever layers exist.
        if(host != null) host.onLoadFinished(layers.size() > 0);
        if(layersListener != null) layersListener.onLayersLoaded(layers);
        System.gc();
    }

    /**
     * Copies the target tilt values into the ones used for drawing
     * and requests a render.
     */
    private void syncTilt() {
        // Runs on the scheduler thread; smoothing happens later in drawLayers, not here.
        tiltX = targetTiltX;
        tiltY = targetTiltY;
        host.requestRender();
    }

    public void dispatchTouchEvent(MotionEvent event, int[] touchOffset) {
        for (BitmapWarpRenderer layer : layers) {
            // The view size passed is the one from the last onSurfaceChanged.
            layer.onTouchEvent(event, touchOffset, viewWidth, viewHeight);
        }
    }

    public void release() {
        // Stops frame scheduling before releasing the effect and shutting the scheduler down.
        cancelFrame();
        if(effect != null) effect.release();
        scheduler.shutdown();
    }

    public void setGravity(float x, float y) {
        // Set the target values for the smoothing algorithm in syncTilt
        targetTiltX = Math.max(Math.min(x / 9.8f, 1f), -1f);
        targetTiltY = Math.max(Math.min(y / 9.8f, 1f), -1f);
    }

    public void setLayerMotionX(float x, int layerId){
        // Ids at or past the current layer count are ignored; the change lasts until the next
        // reload rebuilds the layers.
        if(layers.size() > 0 && layerId < layers.size()){
            layers.get(layerId).setTranslateX(x);
        }
    }

    public void setLayerMotionY(float y, int layerId){
        if(layers.size() > 0 && layerId < layers.size()){
            layers.get(layerId).setTranslateY(y);
        }
    }

    public void setLayerDepthX(float x, int layerId){
        if(layers.size() > 0 && layerId < layers.size()){
            layers.get(layerId).setShadowStrength(x);
        }
    }

    public void setLayerDepthY(float y, int layerId){
        if(layers.size() > 0 && layerId < layers.size()){
            layers.get(layerId).setShadowSpread(y);
        }
    }

    public void requestReload(){
        // Defers the reload to the next onDrawFrame, on the GL thread where textures can be
        // created.
        reloadPending = true;
    }

    public void setTiltFromAngles(float tx, float ty) {
        // Set the target values for the smoothing algorithm in syncTilt
        targetTiltX = (float) Math.sin(tx);
        targetTiltY = (float) Math.sin(ty);
    }

    public void setScaleX(float scale){
        scaleX = scale;
    }

    public void setScaleY(float scale){
        scaleY = scale;
    }

    public void onDrawFrame(GL10 gl) {
        if(reloadPending){
            // The flag is cleared before reloading, so a request arriving during the reload
            // triggers another on the next frame.
            reloadPending = false;
            reloadLayers();
        }
        // Clear the color and depth buffers
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        drawLayers(gl);

        // Check the time elapsed since last frame
        // If the 'dt'(frame time) is less than the value required to achieve
        // the target frames per second, sleep for the remainder
        if (lastFrameTime != 0) {
            // 1000 / 60 is integer division, so the target is 16 ms: a 10 ms frame sleeps 6 ms. dt
            // is measured again after sleeping, so frameDelta counts the sleep.
            long dt = System.currentTimeMillis() - lastFrameTime;
            long desiredDelta = 1000 / 60;
            if (desiredDelta > dt) {
                try {
                    Thread.sleep(desiredDelta - dt);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                dt = System.currentTimeMillis() - lastFrameTime;
            }

            frameDelta = dt / 1000f;
        }

        lastFrameTime = System.currentTimeMillis();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // A zero height becomes 1 so the aspect ratio never divides by zero.
        if (h == 0) {
            h = 1;
        }
        this.aspectRatio = w / (float) h;
        viewHeight = h;
        viewWidth = w;

        // Set the viewport to the new width and height
        GLES20.glViewport(0, 0, w, h);

        // Create an perspective projection matrix
        Matrix.frustumM(projectionMatrix, 0, -aspectRatio / 2f, aspectRatio / 2f, -0.5f, 0.5f, 1, 15);

        host.requestRender();
        if(effect != null) effect.onSurfaceChanged(gl, (float) w, (float) h);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Shader programs are loaded whenever a GL context is created, since programs from a lost
        // context cannot be reused.
        BitmapWarpRenderer.loadShaderPrograms(context);
        if(effect != null) effect.onSurfaceCreated(gl, config);
    }

    public void setLayersListener(LayersListener layersListener) {
        this.layersListener = layersListener;
    }

    public void setLayerOffsetX(float offsetX, int layerId){
        if(layers.size() > 0 && layerId < layers.size()){
            layers.get(layerId).randomizeJitterX(offsetX);
        }
    }

    public void setLayerOffsetY(float offsetY, int layerId){
        if(layers.size() > 0 && layerId < layers.size()){
            layers.get(layerId).randomizeJitterY(offsetY);
        }
    }

    public void setTextureFiles(ArrayList fileNames) {
        // Stores the list itself; it is read only at the next reload.
        textureFiles = fileNames;
    }

    public void start() {
        // Resetting the timestamp keeps the first frame delta from spanning the time since the
        // last frame.
        lastFrameTime = System.currentTimeMillis();
        cancelFrame();
        // Runs frameTask at once and then every 16 ms.
        frameFuture = scheduler.scheduleAtFixedRate(frameTask, 0, 1000 / 60, TimeUnit.MILLISECONDS);
    }

    public void cancelFrame() {
        // Passing true interrupts the task if it is running at that moment.
        if(frameFuture != null) frameFuture.cancel(true);
    }
}
