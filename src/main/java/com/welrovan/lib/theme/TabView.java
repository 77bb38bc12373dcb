package com.welrovan.lib.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of a store fragment's tabs. The hosting fragment or activity forwards its lifecycle:
 * onCreate once, onStart/onStop as the page shows and hides, onDestroy at the end. refresh reloads
 * the page's content through onVisibilityChanged.
 */
public class TabView extends FrameLayout {
    /** The theme package in use, as the host passed it to setApply. */
    protected String themePackage;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reloads the page's content.
     */
    public void refresh(boolean visible) {
        onVisibilityChanged(visible);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void setApply(String packageName) {
        themePackage = packageName;
    }

    // The legacy store screens (ThemeTabActivity, WallpaperTabActivity) name the same steps so.
    public void create(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void start() {
        onStart();
    }

    public void stop() {
        onStop();
    }

    public void destroy() {
        onDestroy();
    }

    public void refresh() {
        refresh(false);
    }

    public void setThemePackage(String packageName) {
        setApply(packageName);
    }
}
