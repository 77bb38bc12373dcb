package com.welrovan.lib.theme;

import android.view.View;

/**
 * The first tab title of the legacy wallpaper screen: shows page 0.
 */
class WallpaperOnlineTabListener implements View.OnClickListener {
    private final WallpaperTabActivity activity;

    WallpaperOnlineTabListener(WallpaperTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(0);
    }
}
