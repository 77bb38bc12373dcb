/*
 * Hosts the snow animation in a translucent GL surface drawn above the window, handing frames to a
 * GLSnowFallRender. Lifecycle calls drive the renderer's refresh: pausing or detaching cancels it,
 * resuming schedules it, and a workspace refresh passes new data to it.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

import com.soltalor.launcher.weatherIcon.WeatherIconController;

public class GLSnowFallView extends LiveWeatherGLView {
    GLSnowFallRender renderer = null;


    public GLSnowFallView(Context context) {
        super(context);
        init(context);
    }


    public GLSnowFallView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }
    
    private void init(Context context) {
        this.weatherId = WeatherIconController.WEATHER_SNOW;
        // Eight bits for each color channel and alpha, with a 16-bit depth buffer and no stencil;
        // GLSurfaceView needs the chooser set before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.renderer = new GLSnowFallRender(context, this);
        setRenderer(this.renderer);
        // The translucent format and top z-order let the snow show over whatever lies beneath the
        // view.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }


    @Override
    public void onWorkspaceRefreshed() {
        if (renderer != null) {
            this.renderer.onDataRefresh();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        renderer.cancelRefresh();
    }


    @Override
    public void onPause() {
        super.onPause();
        renderer.cancelRefresh();
    }


    @Override
    public void onResume() {
        super.onResume();
        renderer.scheduleRefresh();
    }
}
