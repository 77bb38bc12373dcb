/*
 * Serves a fixed list of page views, each with a title, to a ViewPager. Pages are stored in two
 * parallel lists indexed by position, and each view is its own page key. instantiateItem attaches
 * the stored view and destroyItem detaches it, so the views are reused, never recreated.
 */
package com.soltalor.launcher.folder;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class FolderPageAdapter extends PagerAdapter {
    ArrayList views = new ArrayList();
    ArrayList titles = new ArrayList();

    public void addPage(View v, CharSequence title) {
        views.add(v);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) views.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) views.get(position));
        return views.get(position);
    }
}
