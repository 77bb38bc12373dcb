package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the weather renderers. All scenes set the same camera: a 45° perspective looking down
 * -z from surfaceHeight × 1.207107, so the z = 0 plane shows the surface one unit per pixel with
 * the origin at its centre and y pointing up ("world" coordinates below). Screen coordinates have
 * their origin top-left and y pointing down.
 */
public class LiveWeatherGLRender implements GLSurfaceView.Renderer {
    /**
     * Camera distance in units of the surface height, 1 / (2 tan 22.5°).
     */
    private static final float CAMERA_DISTANCE = 1.207107f;
    /**
     * frameAlpha rises by this each frame, so a scene fades in over 20 frames.
     */
    private static final float FADE_STEP = 0.05f;

    protected Context context;
    protected LiveWeatherGLView view;
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected volatile ILiveWeatherView.IconCallBack iconCallBack;
    /**
     * Opacity every mesh of this frame is drawn with.
     */
    protected float frameAlpha = 0.0f;

    /**
     * Scroll input: setScrollSpeed writes scrollOffset, the scene reads and decays it under
     * scrollLock and sets scrollConsumed.
     */
    protected final Object scrollLock = new Object();
    protected float scrollOffset = 0.0f;
    protected boolean scrollConsumed = true;
    private int scrollVelocity = 0;

    /**
     * Uptime of the current frame, set by frameDelta.
     */
    protected long currentTime = 0;
    private long lastFrameTime = 0;
    protected int frameState = 0;

    public LiveWeatherGLRender(Context context, LiveWeatherGLView view) {
        this.context = context;
        this.view = view;
    }

    public static class TextureInfo {
        public int textureId;
        public int width;
        public int height;
    }

    /**
     * Uploads a drawable as a GL texture, at its pixel size (not scaled for the density).
     */
    public TextureInfo loadTexture(GL10 gl, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        TextureInfo info = new TextureInfo();
        info.textureId = ids[0];
        if (bitmap != null) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            info.width = bitmap.getWidth();
            info.height = bitmap.getHeight();
            bitmap.recycle();
        }
        return info;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Fades the scene in: frameAlpha grows each frame until 1. Subclasses call this first.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (view != null) {
            view.dirty = false;
        }
        if (frameAlpha < 1.0f) {
            frameAlpha = Math.min(1.0f, frameAlpha + FADE_STEP);
        }
    }

    /**
     * Milliseconds since the previous call (defaultDelta on the first one); also sets
     * currentTime.
     */
    protected long frameDelta(long defaultDelta) {
        long now = SystemClock.uptimeMillis();
        long delta = lastFrameTime == 0 ? defaultDelta : now - lastFrameTime;
        lastFrameTime = now;
        currentTime = now;
        return delta;
    }

    /**
     * Paces the GL thread: waits ms before the next frame, then requests it when the view draws
     * only on request.
     */
    protected void scheduleNextFrame(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (view != null && !view.continuous) {
            view.dirty = true;
            view.requestRender();
        }
    }

    protected void setFrameState(int state) {
        frameState = state;
    }

    public void setScrollSpeed(float speed) {
        synchronized (scrollLock) {
            scrollOffset = speed;
            scrollConsumed = false;
        }
    }

    public void setScrollVelocity(int velocity) {
        synchronized (scrollLock) {
            scrollVelocity = velocity;
        }
    }

    /**
     * The last fling velocity, once: the next call gives 0.
     */
    protected int getScrollVelocity() {
        synchronized (scrollLock) {
            int velocity = scrollVelocity;
            scrollVelocity = 0;
            return velocity;
        }
    }

    /**
     * A touch on the view at (x, y) in screen pixels, on the GL thread.
     */
    public void onTouch(float x, float y, int action) {
    }

    public void triggerThunder() {
    }

    /**
     * Screen pixel to world point.
     */
    protected int[] toWorldCoords(int x, int y) {
        return new int[]{x - surfaceWidth / 2, surfaceHeight / 2 - y};
    }

    /**
     * World point (on the z = 0 plane) to screen pixel, or null outside the surface.
     */
    protected int[] toScreenCoords(int x, int y) {
        int sx = x + surfaceWidth / 2;
        int sy = surfaceHeight / 2 - y;
        if (sx < 0 || sy < 0 || sx >= surfaceWidth || sy >= surfaceHeight) {
            return null;
        }
        return new int[]{sx, sy};
    }

    /**
     * Whether the mesh overlaps the visible area at its depth. halfWidth and halfHeight are the
     * visible half extents on the z = 0 plane; nearer the camera less is visible.
     */
    protected boolean isInView(GLMesh mesh, float halfWidth, float halfHeight) {
        float cameraZ = surfaceHeight * CAMERA_DISTANCE;
        float depth = cameraZ <= 0 ? 1.0f : (cameraZ - mesh.getPosition().z) / cameraZ;
        if (depth <= 0) {
            return false;
        }
        float x = Math.abs(mesh.getPosition().x) - mesh.getWidth() / 2;
        float y = Math.abs(mesh.getPosition().y) - mesh.getHeight() / 2;
        return x < halfWidth * depth && y < halfHeight * depth;
    }
}
