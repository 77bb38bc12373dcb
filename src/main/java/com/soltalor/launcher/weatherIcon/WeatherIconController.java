package com.soltalor.launcher.weatherIcon;

import android.graphics.Rect;

import com.soltalor.launcher.settings.Setting;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the weather icons shown in the hotseat and on the workspace and gives each the effect of
 * the current weather code (Setting.getWeatherType(), set by LiveWeatherFactory): snow piles up on
 * the icons for 202 and they flash with the lightning for 208. The icon helpers below serve the
 * live weather scene's icon callback; they list the icons on screen, hotseat icons first.
 */
public class WeatherIconController {
    public static final int WEATHER_SNOW = 202;
    public static final int WEATHER_THUNDER_SHOWER = 208;

    private static WeatherIconController instance;

    /**
     * Changed on the main thread and read from the GL thread through the icon callback.
     */
    private final CopyOnWriteArrayList<WeatherIcon> hotseatIcons = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<WeatherIcon> workspaceIcons = new CopyOnWriteArrayList<>();
    /**
     * 0 draws the weather effects; FastBitmapDrawable skips them for any other theme.
     */
    private int iconTheme = 0;

    public static synchronized WeatherIconController getInstance() {
        if (instance == null) {
            instance = new WeatherIconController();
        }
        return instance;
    }

    public int getIconTheme() {
        return iconTheme;
    }

    public void registerHotseatIcon(WeatherIcon icon) {
        register(hotseatIcons, icon);
    }

    public void unregisterHotseatIcon(WeatherIcon icon) {
        unregister(hotseatIcons, icon);
    }

    public void registerWorkspaceIcon(WeatherIcon icon) {
        register(workspaceIcons, icon);
    }

    public void unregisterWorkspaceIcon(WeatherIcon icon) {
        unregister(workspaceIcons, icon);
    }

    private void register(CopyOnWriteArrayList<WeatherIcon> icons, WeatherIcon icon) {
        icons.addIfAbsent(icon);
        icon.setWeatherIconDrawInfo(createDrawInfo());
    }

    private void unregister(CopyOnWriteArrayList<WeatherIcon> icons, WeatherIcon icon) {
        if (icons.remove(icon)) {
            icon.setWeatherIconDrawInfo(null);
        }
    }

    private WeatherIconDrawInfo createDrawInfo() {
        switch (Setting.getWeatherType()) {
            case WEATHER_SNOW:
                return new SnowIconDrawInfo();
            case WEATHER_THUNDER_SHOWER:
                return new ThunderIconDrawInfo();
            default:
                return null;
        }
    }

    /**
     * Gives every registered icon the effect of the current weather code, after it has changed.
     */
    public void applyWeather() {
        for (WeatherIcon icon : hotseatIcons) {
            icon.setWeatherIconDrawInfo(createDrawInfo());
        }
        for (WeatherIcon icon : workspaceIcons) {
            icon.setWeatherIconDrawInfo(createDrawInfo());
        }
    }

    public void invalidateIcons() {
        for (WeatherIcon icon : hotseatIcons) {
            icon.invalidate();
        }
        for (WeatherIcon icon : workspaceIcons) {
            icon.invalidate();
        }
    }

    /**
     * Registered icons currently on screen, hotseat icons first, in the order of getIconRects.
     */
    public ArrayList<WeatherIcon> getShownIcons() {
        ArrayList<WeatherIcon> shown = new ArrayList<>();
        Rect rect = new Rect();
        for (WeatherIcon icon : hotseatIcons) {
            if (icon.isShown() && icon.getGlobalVisibleRect(rect)) {
                shown.add(icon);
            }
        }
        for (WeatherIcon icon : workspaceIcons) {
            if (icon.isShown() && icon.getGlobalVisibleRect(rect)) {
                shown.add(icon);
            }
        }
        return shown;
    }

    public int getIconCount() {
        return getShownIcons().size();
    }

    /**
     * Screen rectangles of the icons on screen, in the order of getIconInfo.
     */
    public ArrayList<Rect> getIconRects() {
        ArrayList<Rect> rects = new ArrayList<>();
        int[] location = new int[2];
        for (WeatherIcon icon : getShownIcons()) {
            icon.getLocationOnScreen(location);
            rects.add(new Rect(location[0], location[1], location[0] + icon.getWidth(), location[1] + icon.getHeight()));
        }
        return rects;
    }

    public WeatherIconDrawInfo getIconInfo(int index) {
        ArrayList<WeatherIcon> shown = getShownIcons();
        return index >= 0 && index < shown.size() ? shown.get(index).getWeatherIconDrawInfo() : null;
    }

    /**
     * The icon has shed its snow: its pile starts again from nothing.
     */
    public void removeIcon(int index) {
        WeatherIconDrawInfo info = getIconInfo(index);
        if (info instanceof SnowIconDrawInfo) {
            ((SnowIconDrawInfo) info).clearSnow();
        }
    }
}
