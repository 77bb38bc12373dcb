package com.test3dwallpaper.store.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the 3D parallax wallpaper store module's main page, which is absent here: a page
 * holding only the wallpaper list.
 */
public class WallpaperMainView extends FrameLayout {
    private RecyclerView homeRecyclerView;

    public WallpaperMainView(Context context) {
        super(context);
        homeRecyclerView = new RecyclerView(context);
        homeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(homeRecyclerView);
    }

    public RecyclerView getHomeRecyclerView() {
        return homeRecyclerView;
    }

    public void setHomeRecyclerView(RecyclerView homeRecyclerView) {
        this.homeRecyclerView = homeRecyclerView;
    }
}
