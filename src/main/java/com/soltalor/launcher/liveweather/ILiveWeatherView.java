package com.soltalor.launcher.liveweather;

import android.graphics.Rect;

import com.soltalor.launcher.weatherIcon.WeatherIconDrawInfo;

import java.util.ArrayList;

/**
 * A live weather layer shown over the workspace, as made by realweather.LiveWeatherFactory. The
 * host adds it as a View (every implementation is one), forwards its pause and resume, feeds it
 * the workspace scroll and gives it the icon callback.
 */
public interface ILiveWeatherView {

    void onPause();

    void onResume();

    /**
     * The workspace data was refreshed: the scene plays its refresh effect (a snow burst, seeds
     * leaving the icons, a lightning flash).
     */
    void onWorkspaceRefreshed();

    void setIconCallBack(IconCallBack callBack);

    /**
     * The workspace pages moved by this many pixels since the last call, to the right when
     * positive; 0 when they came to rest. The scene decays it.
     */
    void setScrollSpeed(float speed);

    /**
     * The workspace was flung at this horizontal velocity (pixels per second, to the right when
     * positive); a fling faster than about the screen width per second raises a gust. Read once
     * by the next frame.
     */
    void setScrollVelocity(int velocity);

    /**
     * What the scenes ask the host about the icons on screen. Points and rectangles are in screen
     * pixels (origin top-left). The scenes call it from the GL thread.
     */
    interface IconCallBack {
        int getIconCount();

        /**
         * The rectangles of the icons on screen, hotseat icons first, in the order of getIconInfo
         * and getIconProfile.
         */
        ArrayList<Rect> getIconRects();

        /**
         * For a point on an icon, the distances in pixels from it to the icon's left, top, right
         * and bottom edges; null when no icon is there.
         */
        int[] getIconMargins(int x, int y);

        boolean isIconAt(int x, int y);

        /**
         * For each pixel column of icon index, the row of its topmost opaque pixel from the
         * icon's top, or -1 for an empty column; null when unknown.
         */
        int[] getIconProfile(int index);

        WeatherIconDrawInfo getIconInfo(int index, int container);

        /**
         * Icon index has shed its snow.
         */
        void removeIcon(int index, int container);

        /**
         * The workspace is shown and its icons are laid out.
         */
        boolean isReady();

        /**
         * The user is dragging or editing on the workspace.
         */
        boolean isBusy();

        /**
         * The workspace is covered (all apps, a folder, the overview).
         */
        boolean isHidden();

        boolean isAnimating();

        boolean isLoading();

        boolean isScrolling();

        /**
         * Whether drops may run down the icons.
         */
        boolean isIconDropEnabled();

        /**
         * Asks the host to bring its icon rectangles up to date.
         */
        void refresh();

        /**
         * Height in pixels of the bottom band (hotseat) the sunny glow fills.
         */
        int getPaddingBottom();

        boolean isTouchEnabled();
    }
}
