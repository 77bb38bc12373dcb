package com.soltalor.launcher.weatherIcon;

/**
 * Weather state drawn on one icon. FastBitmapDrawable keeps one and refreshes it through
 * updateFrom; the subclass type picks the effect (snow or thunder).
 */
public class WeatherIconDrawInfo {

    /**
     * Copies the other info's state into this one. The base holds no state.
     */
    public void updateFrom(WeatherIconDrawInfo other) {
    }
}
