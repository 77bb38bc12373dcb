/*
 * Connects a row of inflated tab views to a ViewPager whose pages are views already placed inside
 * the pager. Each addTab call inflates a tab into the tab container, records its index, and
 * appends a page view id, so tab order and page order always match. The adapter looks each page up
 * by that id instead of creating it. Clicking a tab moves the pager to the recorded index, and
 * changing the page marks only the child at that position as selected. The page views must already
 * be children of the pager before the adapter asks for them.
 */
package com.soltalor.launcher.gesture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimplePagedTabsHelper {
    private Context context;
    private ViewGroup tabContainer;
    private ViewPager viewPager;
    /**
     * Maps each tab view to its position, which the click listener uses to pick the page.
     */
    private Map tabIndices = new HashMap();
    /**
     * View ids of the pages, in tab order; their count is the adapter's page count.
     */
    private List pageIds = new ArrayList();

    public SimplePagedTabsHelper(Context c, ViewGroup tabs, ViewPager pager) {
        this.context = c;
        this.tabContainer = tabs;
        this.viewPager = pager;
        pager.setAdapter(this.pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // Matches tabs by child position, so the container is assumed to hold only the
                // tabs added here.
                for (int i = 0; i < SimplePagedTabsHelper.this.tabContainer.getChildCount(); i++) {
                    SimplePagedTabsHelper.this.tabContainer.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public void addTabFromResource(int titleRes, int pageId) {
        addTab(this.context.getString(titleRes), pageId);
    }

    public void addTab(CharSequence title, int pageId) {
        View tab = LayoutInflater.from(this.context).inflate(R.layout.k1, this.tabContainer, false);
        ((TextView) tab.findViewById(R.id.z4)).setText(title);
        tab.setOnClickListener(this.tabClickListener);
        // The size before the append is the new tab's index; for example, the third tab added gets
        // index 2.
        int tabIndex = this.pageIds.size();
        // Marks the new tab as selected if the pager is already showing its page.
        tab.setSelected(this.viewPager.getCurrentItem() == tabIndex);
        this.tabIndices.put(tab, Integer.valueOf(tabIndex));
        this.tabContainer.addView(tab);
        this.pageIds.add(Integer.valueOf(pageId));
        // Tells the pager that getCount has grown by one.
        this.pagerAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            SimplePagedTabsHelper.this.viewPager.setCurrentItem(((Integer) SimplePagedTabsHelper.this.tabIndices.get(v)).intValue());
        }
    };
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        public int getCount() {
            return SimplePagedTabsHelper.this.pageIds.size();
        }

        public boolean isViewFromObject(View view, Object key) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == key;
        }

        // Returns an existing child of the pager found by id and adds nothing to the collection.
        public Object instantiateItem(ViewGroup collection, int position) {
            return SimplePagedTabsHelper.this.viewPager.findViewById(((Integer) SimplePagedTabsHelper.this.pageIds.get(position)).intValue());
        }

        // Empty because the pages belong to the pager's layout and are never removed.
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    };
}
