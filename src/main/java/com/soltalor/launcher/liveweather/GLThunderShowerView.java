package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

import com.soltalor.launcher.weatherIcon.WeatherIconController;

/**
 * Transparent GL view for thunder showers (208): rain with lightning, which also makes the icons
 * flash (weatherIcon.ThunderAnimation).
 */
public class GLThunderShowerView extends LiveWeatherGLView {
    private GLThunderShowerRender renderer;

    public GLThunderShowerView(Context context) {
        super(context);
        initView(context);
    }

    public GLThunderShowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        weatherId = WeatherIconController.WEATHER_THUNDER_SHOWER;
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderer = new GLThunderShowerRender(context, this);
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }

    /**
     * A data refresh strikes lightning at once.
     */
    @Override
    public void onWorkspaceRefreshed() {
        renderer.triggerThunder();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops resting on icons and the rain's wind are dropped while paused.
        renderer.clearSmallIconRaindrops();
        renderer.resetRaindrops();
    }
}
