/*
 * Translates weather provider icon codes into the view codes that LiveWeatherFactory switches on.
 * toIconType folds provider codes into 206, 207, 203, WEATHER_SNOW, 204 or 209, with 200 for all
 * other values. resolveIconType decides which of two provider codes gets translated.
 */
package com.soltalor.launcher.realweather;

import com.soltalor.launcher.weatherIcon.WeatherIconController;

public class WeatherTypeLogic {
    // Maps a weather provider icon code to a live weather view type
    public static final int toIconType(int cityInfoIconType) {
        switch (cityInfoIconType) {
            case 0:
                return 206;
            case 1:
            case 2:
                return 207;
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return 203;
            case 4:
            case 5:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
                return WeatherIconController.WEATHER_SNOW;
            case 18:
                return 204;
            case 20:
            case 29:
            case 30:
            case 31:
                return 209;
            // Negative codes and unlisted ones, such as 32 and above, land here;
            // LiveWeatherFactory creates no view for 200.
            default:
                return 200;
        }
    }

    /**
     * A today code of -1 falls back to the city-info code: resolveIconType(-1, 0) gives
     * toIconType(0) = 206, while resolveIconType(18, 0) ignores the second code and gives 204.
     */
    public static final int resolveIconType(int todayIconType, int cityInfoIconType) {
        if (todayIconType == -1) {
            return toIconType(cityInfoIconType);
        }
        return toIconType(todayIconType);
    }
}
