/*
 * Exposes the GalaxyWeatherWidget held in root as this ViewBinding's root view, with its own type.
 */
package com.soltalor.launcher.databinding;

import com.weather.widget.galaxystylewidget.GalaxyWeatherWidget;

public final class GalaxyWeatherWidgetBinding implements androidx.viewbinding.ViewBinding {

    private GalaxyWeatherWidget root;
                      
    @Override
    public final GalaxyWeatherWidget getRoot() {
        return root;
    }
}
