/*
 * Holds three private projections, each pairing _id with one city column: city_pinyin, city_name
 * or city_name_zhtw.
 */
package com.soltalor.launcher.realweather;

public class WeatherDataHelper {
    private static final String[] PINYIN_PROJECTION = new String[]{"_id", "city_pinyin"};
    private static final String[] NAME_PROJECTION = new String[]{"_id", "city_name"};
    private static final String[] NAME_ZHTW_PROJECTION = new String[]{"_id", "city_name_zhtw"};
}
