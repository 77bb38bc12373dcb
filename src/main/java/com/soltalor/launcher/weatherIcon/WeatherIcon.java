package com.soltalor.launcher.weatherIcon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An icon view that can show the weather effects. ShortcutAndWidgetContainer registers it with
 * WeatherIconController when it is added, and the controller hands it the info of the current
 * weather. The effect itself is drawn by the icon's FastBitmapDrawable, so an icon view that holds
 * one passes the info on to FastBitmapDrawable.setWeatherIconDrawInfo.
 */
public class WeatherIcon extends TextView {
    private WeatherIconDrawInfo weatherIconDrawInfo;

    public WeatherIcon(Context context) {
        super(context);
    }

    public WeatherIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the icon a weather effect, or none with null.
     */
    public void setWeatherIconDrawInfo(WeatherIconDrawInfo info) {
        weatherIconDrawInfo = info;
        invalidate();
    }

    public WeatherIconDrawInfo getWeatherIconDrawInfo() {
        return weatherIconDrawInfo;
    }
}
