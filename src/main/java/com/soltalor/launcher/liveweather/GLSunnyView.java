package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

/**
 * Transparent GL view for sunny weather (206): sun, streaks, flare spots and a splash where the
 * user taps.
 */
public class GLSunnyView extends LiveWeatherGLView {

    public GLSunnyView(Context context) {
        super(context);
        initView(context);
    }

    public GLSunnyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        weatherId = 206;
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(new GLSunnyRender(context, this));
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }
}
