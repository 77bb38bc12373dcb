package adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.fragment.ThemeFragment;
import app.fragment.WallpaperFragment;

/**
 * Pages of the theme store's ViewPager2: the wallpaper page (the home tab) and the theme page.
 * Subclasses append pages in addFragments. Every page gets the host's tab arguments.
 */
public class TabFragmentAdapter extends FragmentStateAdapter {
    public static final String TAG_WALLPAPER = "WALLPAPER";
    public static final String TAG_THEME = "THEME";

    /** One page: the tag a start intent names it by, its fragment class and its name. */
    public static class FragmentItem {
        public final String tag;
        public final Class<?> fragmentClass;
        public final String name;

        public FragmentItem(String tag, Class<?> fragmentClass, String name) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.name = name;
        }
    }

    public final List<FragmentItem> fragments = new ArrayList<>();
    private Bundle tabArguments;

    public TabFragmentAdapter(FragmentActivity activity) {
        super(activity);
        addFragments();
    }

    public void addFragments() {
        fragments.add(new FragmentItem(TAG_WALLPAPER, WallpaperFragment.class, "WallpaperFragment"));
        fragments.add(new FragmentItem(TAG_THEME, ThemeFragment.class, "ThemeFragment"));
    }

    public void setTabArguments(Bundle arguments) {
        tabArguments = arguments;
    }

    /** The page whose tag is tag, or -1. */
    public int indexOf(String tag) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).tag.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            Fragment fragment = (Fragment) fragments.get(position).fragmentClass.getDeclaredConstructor().newInstance();
            if (tabArguments != null) {
                fragment.setArguments(new Bundle(tabArguments));
            }
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create page " + fragments.get(position).name, e);
        }
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
