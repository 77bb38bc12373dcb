package com.welrovan.lib.theme;

import android.view.View;

/**
 * The local tab title of the legacy wallpaper screen: shows page 1.
 */
class WallpaperLocalTabListener implements View.OnClickListener {
    private final WallpaperTabActivity activity;

    WallpaperLocalTabListener(WallpaperTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(1);
    }
}
