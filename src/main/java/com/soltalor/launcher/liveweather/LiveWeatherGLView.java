package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Base of the OpenGL ES 1.x weather scenes. Subclasses choose the EGL config, set a
 * LiveWeatherGLRender and make the surface translucent and on top; this class keeps the renderer
 * and hands it the host's input.
 */
public class LiveWeatherGLView extends GLSurfaceView implements ILiveWeatherView {
    /**
     * The weather code of the scene (202 snow ... 208 thunder shower).
     */
    protected int weatherId;
    /**
     * False draws only on request: each frame requests the next one once paced.
     */
    protected boolean continuous = true;
    /**
     * Set while a requested frame has not been drawn yet (when not continuous).
     */
    protected volatile boolean dirty = false;
    /**
     * Whether the scene is meant to be drawn in front of the icons.
     */
    protected boolean isFg = true;
    /**
     * Whether touches on the view reach the renderer (onTouch).
     */
    protected boolean isInteractive = true;
    protected LiveWeatherGLRender renderer;

    public LiveWeatherGLView(Context context) {
        super(context);
    }

    public LiveWeatherGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        if (renderer instanceof LiveWeatherGLRender) {
            this.renderer = (LiveWeatherGLRender) renderer;
        }
        if (!continuous) {
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    public int getWeatherId() {
        return weatherId;
    }

    @Override
    public void onWorkspaceRefreshed() {
    }

    @Override
    public void setIconCallBack(IconCallBack callBack) {
        if (renderer != null) {
            renderer.iconCallBack = callBack;
        }
    }

    @Override
    public void setScrollSpeed(float speed) {
        if (renderer != null) {
            renderer.setScrollSpeed(speed);
        }
    }

    @Override
    public void setScrollVelocity(int velocity) {
        if (renderer != null) {
            renderer.setScrollVelocity(velocity);
        }
    }

    /**
     * Passes touches to the renderer on the GL thread and never consumes them, so the workspace
     * below still gets them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInteractive && renderer != null) {
            final float x = event.getX();
            final float y = event.getY();
            final int action = event.getActionMasked();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.onTouch(x, y, action);
                }
            });
        }
        return false;
    }
}
