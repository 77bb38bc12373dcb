/*
 * Inflates the sidebar weather layout and sets the clock view found there to a fixed weather color
 * mode instead of the automatic one.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.weather.widget.LiuDigtalClock;

import res.LayoutIds;
import res.ViewIds;

public class SidebarWeatherContainerView extends BaseContainer  {

    public SidebarWeatherContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.sidebar_weather, this, true);
        LiuDigtalClock sideBarWeather = findViewById(ViewIds.weather_clock);
        // findViewById returns null when the layout has no weather_clock view, and then the color
        // setting is skipped.
        if(sideBarWeather!=null){
            sideBarWeather.setWeatherColorModeIsAuto(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
