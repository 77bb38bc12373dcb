package pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import adapter.TabFragmentAdapter;
import app.fragment.BaseTabFragment;

/**
 * Page bookkeeping of the theme store's ViewPager2: the tab arguments, the page a start intent
 * names, and the fragment shown now.
 */
public abstract class ThemeSelectionStore {
    public static final String ARG_INITIAL_TAB = "EXTRA_TAB_STRING";
    public static final String ARG_SHOW_DIALOG = "show_dialog_key";

    public static Bundle createArguments(String initialTab, boolean showDialog) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_INITIAL_TAB, initialTab);
        bundle.putBoolean(ARG_SHOW_DIALOG, showDialog);
        return bundle;
    }

    /**
     * The page of the tab the start intent named; the theme page when it named none or an unknown
     * one.
     */
    public static int getTabPosition(String tag, TabFragmentAdapter adapter) {
        int position = tag == null ? -1 : adapter.indexOf(tag);
        if (position < 0) {
            position = adapter.indexOf(TabFragmentAdapter.TAG_THEME);
        }
        return Math.max(position, 0);
    }

    public static void setCurrentItem(ViewPager2 viewPager, int position, boolean smooth) {
        if (viewPager.getAdapter() != null && position >= 0 && position < viewPager.getAdapter().getItemCount()) {
            viewPager.setCurrentItem(position, smooth);
        }
    }

    public static void selectPage(ViewPager2 viewPager, int position, boolean smooth) {
        setCurrentItem(viewPager, position, smooth);
    }

    /**
     * The fragment of the current page, found by the tag FragmentStateAdapter gives it ("f" and
     * the item id, the position here); null when it is not a BaseTabFragment or not created yet.
     */
    public static BaseTabFragment getCurrentFragment(FragmentActivity activity, ViewPager2 viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return null;
        }
        long id = viewPager.getAdapter().getItemId(viewPager.getCurrentItem());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + id);
        return fragment instanceof BaseTabFragment ? (BaseTabFragment) fragment : null;
    }

    /** True when the current page consumed the back press. */
    public static boolean handleBackPressed(FragmentActivity activity, ViewPager2 viewPager) {
        BaseTabFragment fragment = getCurrentFragment(activity, viewPager);
        return fragment != null && fragment.interceptBackPress();
    }
}
