/*
 * Serves a fixed list of prebuilt views as ViewPager pages. The view itself is the key returned
 * for each page, which is why isViewFromObject compares by identity.
 */
package app.ui.theme;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a store fragment's ViewPager: one tab view each, in list order.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final List<View> views;

    public TabPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Skips a view that still has a parent, because addView throws for a child that is already
        // attached.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
