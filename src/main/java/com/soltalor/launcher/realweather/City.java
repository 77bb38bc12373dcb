/*
 * Builds the content URI of a city_list table, joining authority and path with File.separator.
 */
package com.soltalor.launcher.realweather;

import android.net.Uri;

import java.io.File;

public class City {
    public static final Uri cityListUri = Uri.parse("content://com.freeme.weather.provider.data" + File.separator + "city_list");
}
