package com.welrovan.lib.theme;

import android.view.View;

import com.example.ramdomwallpapertest.Activity.GeometryActivity;

/**
 * The geometry wallpaper button of the legacy wallpaper screen: opens the creator grid.
 */
class GeomClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        GeometryActivity.start(v.getContext());
    }
}
