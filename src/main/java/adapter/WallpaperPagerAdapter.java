package adapter;

import android.view.View;

import java.util.List;

import app.ui.theme.TabPagerAdapter;

/**
 * Pages of the 3D wallpaper tab: one view each, in list order.
 */
public class WallpaperPagerAdapter extends TabPagerAdapter {
    public WallpaperPagerAdapter(List<View> views) {
        super(views);
    }
}
