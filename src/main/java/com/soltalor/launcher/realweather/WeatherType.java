/*
 * Builds the content URI of a weather_type table, joining authority and path with File.separator.
 */
package com.soltalor.launcher.realweather;

import android.net.Uri;

import java.io.File;

public class WeatherType {
    public static final Uri weatherTypeUri = Uri.parse("content://com.freeme.weather.provider.data" + File.separator + "weather_type");
}
