/*
 * Provides only a single shared instance; the private constructor blocks any other.
 */
package com.soltalor.launcher.widget.custom;

public final class FlowerWeatherReqUtil {
    public static final FlowerWeatherReqUtil INSTANCE = new FlowerWeatherReqUtil();
    private FlowerWeatherReqUtil() { }
}
