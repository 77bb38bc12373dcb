package com.soltalor.launcher.weatherIcon;

/**
 * Marks an icon that flashes with the thunder scene's lightning (see ThunderAnimation.flashing).
 */
public class ThunderIconDrawInfo extends WeatherIconDrawInfo {
}
