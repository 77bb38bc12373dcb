package com.soltalor.launcher.realweather;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.soltalor.launcher.liveweather.GLCloudyView;
import com.soltalor.launcher.liveweather.GLDandelionView;
import com.soltalor.launcher.liveweather.GLRainFallView;
import com.soltalor.launcher.liveweather.GLSnowFallView;
import com.soltalor.launcher.liveweather.GLSunnyView;
import com.soltalor.launcher.liveweather.GLThunderShowerView;
import com.soltalor.launcher.liveweather.ILiveWeatherView;
import com.soltalor.launcher.liveweather.SteamView;
import com.soltalor.launcher.settings.Setting;
import com.soltalor.launcher.weatherIcon.WeatherIconController;

public class LiveWeatherFactory {
    /**
     * Picks the live weather view from Setting.getWeatherType(), which it first refreshes from the
     * weather app (updateWeatherType). Cases 202 to 208 match codes returned by
     * WeatherTypeLogic.toIconType. Any other value, including 200 and 209, returns null, so callers
     * must handle a null view.
     */
    public static ILiveWeatherView createView(Context context) {
        updateWeatherType(context);
        ILiveWeatherView iLiveWeatherView = null;
        switch (Setting.getWeatherType()) {
            case WeatherIconController.WEATHER_SNOW:
                iLiveWeatherView = new GLSnowFallView(context);
                break;
            case 203:
                iLiveWeatherView = new GLRainFallView(context);
                break;
            case 204:
                iLiveWeatherView = new SteamView(context, false);
                break;
            case 205:
                iLiveWeatherView = new GLDandelionView(context);
                break;
            case 206:
                iLiveWeatherView = new GLSunnyView(context);
                break;
            case 207:
                iLiveWeatherView = new GLCloudyView(context);
                break;
            case WeatherIconController.WEATHER_THUNDER_SHOWER:
                iLiveWeatherView = new GLThunderShowerView(context);
                break;
        }
        return iLiveWeatherView;
    }

    /**
     * Stores today's weather of the first city in the weather app's city list as the weather code
     * (Setting.setWeatherType, WeatherTypeLogic's view codes), 200 when the app gives none, and
     * hands the new weather to the weather icons.
     */
    public static void updateWeatherType(Context context) {
        Setting.setWeatherType(queryWeatherType(context.getContentResolver()));
        WeatherIconController.getInstance().applyWeather();
    }

    private static int queryWeatherType(ContentResolver resolver) {
        try {
            Cursor cursor = resolver.query(WeatherUtils.cityInfoUri, WeatherUtils.cityInfoColumns, null, null, null);
            int code = -1;
            if (cursor != null && cursor.moveToFirst()) {
                code = cursor.getInt(cursor.getColumnIndex("code"));
            }
            Weather.closeCursor(cursor);
            Weather weather = code == -1 ? null : Weather.queryByCode(resolver, code);
            return weather == null ? 200 : WeatherTypeLogic.toIconType(weather.getIcon1());
        } catch (SecurityException e) {
            // The weather app does not share its data with this app.
            return 200;
        }
    }
}
