/*
 * Sets up the cloudy-weather GL view: an RGBA8888 surface with a 16-bit depth buffer, made
 * translucent and placed on top, so that only the clouds drawn by GLCloudyRender cover what lies
 * beneath.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

public class GLCloudyView extends LiveWeatherGLView {


    public GLCloudyView(Context context) {
        super(context);
        initView(context);
    }

    public GLCloudyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        weatherId = 207;
        continuous = false;
        dirty = false;
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(new GLCloudyRender(context, this));
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the renderer's scroll latch, so the first offset after resuming is latched
        // afresh.
        if (renderer != null && renderer instanceof GLCloudyRender) {
            ((GLCloudyRender) renderer).resetScroll();
        }
    }
}
