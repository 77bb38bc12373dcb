package com.soltalor.launcher.realweather;

import android.content.Context;

import com.soltalor.launcher.liveweather.GLCloudyView;
import com.soltalor.launcher.liveweather.GLDandelionView;
import com.soltalor.launcher.liveweather.GLRainFallView;
import com.soltalor.launcher.liveweather.GLSnowFallView;
import com.soltalor.launcher.liveweather.GLSunnyView;
import com.soltalor.launcher.liveweather.GLThunderShowerView;
import com.soltalor.launcher.liveweather.ILiveWeatherView;
import com.soltalor.launcher.liveweather.SteamView;
import com.soltalor.launcher.settings.Setting;

public class LiveWeatherFactory {
    /**
     * Picks the live weather view from Setting.getMaxCount(). Cases 202 to 208 match codes
     * returned by WeatherTypeLogic.toIconType. Any other value, including 200 and 209, returns
     * null, so callers must handle a null view.
     */
    public static ILiveWeatherView createView(Context context) {
        ILiveWeatherView iLiveWeatherView = null;
        switch (Setting.getMaxCount()) {
            case 202:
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
            case 208:
                iLiveWeatherView = new GLThunderShowerView(context);
                break;
        }
        return iLiveWeatherView;
    }
}
