/*
 * Supplies pages to a ViewPager from a list of views, where each page's key object is the view
 * itself. instantiateItem adds the view at a position to the pager and destroyItem removes it
 * again. No page state is saved or restored.
 */
package com.soltalor.launcher.slidingmenu;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Adapter that pages through a list of views.
 */
public class PagerViewAdapter extends PagerAdapter {
	/** List of views. */
	List	views;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the same view it added.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
