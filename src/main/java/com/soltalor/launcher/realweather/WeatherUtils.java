/*
 * Defines the projections and content URIs for the today-info and city-info tables.
 * LiveWeatherFactory reads a city code from cityinfo, and Weather.queryByCode then reads that
 * code's row from todayinfo.
 */
package com.soltalor.launcher.realweather;

import android.net.Uri;

public class WeatherUtils {
    /**
     * Every column that Weather.queryByCode reads by name must appear here.
     */
    public static final String[] todayInfoColumns = new String[]{"_id", "city", "code", "weather_date", "weather_date_diff", "weather_description", "temp_hign", "temp_low", "wind", "icon1", "icon2", "current_tempreture", "current_wind", "current_humidity", "current_air", "current_upf", "comment"};
    public static final String[] cityInfoColumns = new String[]{"_id", "code", "city", "num", "time", "display"};
    public static final Uri todayInfoUri = Uri.parse("content://com.freeme.provider.weather/todayinfo");
    public static final Uri cityInfoUri = Uri.parse("content://com.freeme.provider.weather/cityinfo");
}
