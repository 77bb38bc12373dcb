package com.soltalor.launcher.weatherIcon;

import android.os.SystemClock;

/**
 * Snow piling up on an icon. The pile grows with the time since it was last cleared and is full
 * after GROW_TIME ms; getIntensity reaches 1.5, the level at which GLSnowFallRender lets the icon
 * shed drops, after three quarters of that time.
 */
public class SnowIconDrawInfo extends WeatherIconDrawInfo {
    static final long GROW_TIME = 60000L;
    static final float MAX_FLAKES = 12.0f;

    private long startTime = SystemClock.uptimeMillis();
    private float snowScale = 1.0f;

    /**
     * Starts the pile again from nothing, after the icon has shed its snow.
     */
    public void clearSnow() {
        startTime = SystemClock.uptimeMillis();
    }

    public float getIntensity() {
        return getSnowProgress() * 2.0f;
    }

    /**
     * Number of loose flakes drawn on the pile.
     */
    public float getSnowAmount() {
        return getSnowProgress() * MAX_FLAKES;
    }

    /**
     * Pile height from 0 (no snow) to 1 (full).
     */
    public float getSnowProgress() {
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) GROW_TIME;
        return progress > 1.0f ? 1.0f : progress;
    }

    public float getSnowScale() {
        return snowScale;
    }

    @Override
    public void updateFrom(WeatherIconDrawInfo other) {
        if (other instanceof SnowIconDrawInfo) {
            SnowIconDrawInfo snow = (SnowIconDrawInfo) other;
            startTime = snow.startTime;
            snowScale = snow.snowScale;
        }
    }
}
