/*
 * Shows a theme store as a ViewPager of TabView pages with a matching ThemeTab bar. When the view
 * is ready, createTabs builds the tab views for the current layoutMode, and setupTabs adds them to
 * tabViews, the pager adapter and the bar in the same order. A package receiver is then registered
 * and the theme configuration requested. Package installs and removals only set needsRefresh,
 * which onStartPage consumes by refreshing every tab. Start, stop and destroy are forwarded to
 * each existing tab view. A back press while a custom theme is installed shows a notice and ends
 * the process three seconds later.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.lib.theme.IconPackView;
import com.welrovan.lib.theme.KKStoreTabHostActivity;
import com.welrovan.lib.theme.TabView;
import com.welrovan.lib.theme.ThemeInstalledView;
import com.welrovan.lib.theme.ThemeOnlineView;
import com.welrovan.lib.theme.ThemeTab;
import com.welrovan.lib.theme.WallpaperOnLineView;
import com.welrovan.lib.theme.config.ThemeConfigService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.ui.theme.TabPagerAdapter;
import app.ui.theme.LayoutIds;
import app.ui.theme.StringIds;
import app.ui.theme.ViewIds;
import iconpack.ToastUtils;

/**
 * Main class for displaying the theme store with tab navigation
 */
public class ThemeFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener {

    /**
     * Index into tabViews of the page being shown; the pager and the tab bar are kept at the same
     * index.
     */
    private int currentTab;
    private BroadcastReceiver packageReceiver;

    // Tab components
    private ThemeTab tabBar;
    private ViewPager viewPager;
    private TabView onlineTab;
    private TabView installedTab;
    private TabView iconPackTab;
    /**
     * Raw list of TabView pages in pager order; the list itself is handed to TabPagerAdapter, and
     * the tab-bar indices follow its positions.
     */
    private ArrayList tabViews = new ArrayList();

    public static boolean sThemeChanged;

    private void registerPackageReceiver() {
        if (getActivity() == null) return;

        // A receiver left from an earlier view creation is unregistered first, so the fragment
        // holds at most one registration; a failure is logged and ignored.
        if (packageReceiver != null) {
            try {
                getActivity().unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                android.util.Log.e("ThemeFragment", "Error unregistering receiver", e);
            }
        }

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getDataString();
                // The tabs are not reloaded here; onStartPage reloads them the next time the page
                // starts.
                needsRefresh = true;
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        ContextCompat.registerReceiver(getActivity(), packageReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Static entry point used by the delayed exit that interceptBackPress posts.
     */
    static void forceExit(ThemeFragment fragment) {
        fragment.exitProcess();
    }

    private void addIconPackTab() {
        if (getActivity() == null || this.iconPackTab == null) return;

        this.tabViews.add(this.iconPackTab);
        // The index is the position just added: 2 after both the online and installed tabs, or 1
        // when the online tab is missing.
        final int index = this.tabViews.size() - 1;

        this.tabBar.addTab(index, "IconPack", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is not relevant for tab selection
                ThemeFragment.this.selectTab(index);
            }
        });
    }

    private void addInstalledTab() {
        if (getActivity() == null) return;

        this.tabViews.add(this.installedTab);
        // This is 1 when the online tab went first and 0 when it was skipped, which keeps the bar
        // index equal to the pager position.
        final int index = this.tabViews.size() - 1;

        String title = getActivity().getResources().getString(
                KKStoreTabHostActivity.layoutMode == 1 ? StringIds.altSecondTab : StringIds.installedThemes
        );

        this.tabBar.addTab(index, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is not relevant for tab selection
                ThemeFragment.this.selectTab(index);
            }
        });
    }

    private void addOnlineTab() {
        if (getActivity() == null || this.onlineTab == null) return;

        this.tabViews.add(this.onlineTab);

        String title = getActivity().getResources().getString(
                KKStoreTabHostActivity.layoutMode == 1 ? StringIds.altFirstTab : StringIds.onlineThemes
        );

        // When the online tab exists it is always added first, so 0 matches its list position.
        this.tabBar.addTab(0, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is not relevant for tab selection
                ThemeFragment.this.selectTab(0);
            }
        });
    }

    private void setupTabs(View view) {
        this.tabBar = view.findViewById(ViewIds.tabBar);
        this.viewPager = view.findViewById(ViewIds.viewPager);

        // The call order fixes the pager positions: online, then installed, then the icon pack
        // tab, which is added only in layoutMode 0.
        addOnlineTab();
        addInstalledTab();

        if (KKStoreTabHostActivity.layoutMode == 0) {
            addIconPackTab();
        }

        // layoutMode 1 opens on tab 0 and drops the pager's top margin. Other modes open on the
        // installed tab.
        if (KKStoreTabHostActivity.layoutMode == 1) {
            this.currentTab = 0;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams();
            params.topMargin = 0;

        } else {
            // The page opens on the installed tab: position 1 when an online tab exists, 0 when it
            // does not.
            this.currentTab = this.tabViews.indexOf(this.installedTab);
        }

        this.viewPager.setAdapter(new TabPagerAdapter(this.tabViews));
        this.viewPager.setCurrentItem(this.currentTab);
        this.tabBar.setCurrentTab(this.currentTab);
        // The listener is registered after the initial item is set, so that first setCurrentItem
        // does not reach selectTab.
        this.viewPager.setOnPageChangeListener(this);

        if (KKStoreTabHostActivity.layoutMode == 1) {
            ViewGroup.LayoutParams layoutParams = this.tabBar.getLayoutParams();
            // -1 is MATCH_PARENT, so the bar spans its parent's width.
            layoutParams.width = -1;
        }
    }

    private void createTabs(Bundle savedInstanceState) {
        if (getActivity() == null) return;

        // Previous tab views are destroyed and the list is emptied, so building again after the
        // view is recreated starts from an empty list.
        for (Object tab : this.tabViews) {
            ((TabView) tab).onDestroy();
        }
        this.tabViews.clear();

        String packageName = KKStoreTabHostActivity.getThemePackageName(getActivity());

        // The online tab is created only when the app's package name differs from this hardcoded
        // name; addOnlineTab skips a null online tab.
        if (!"com.rose.launcher".equals(getContext().getPackageName())) {
            this.onlineTab = new ThemeOnlineView(getActivity());
            this.onlineTab.onCreate(savedInstanceState);
        }

        if (KKStoreTabHostActivity.layoutMode == 1) {
            // In layoutMode 1 the second page is a wallpaper view and no icon pack view is
            // created; in other modes an installed-themes view is inflated without a parent and an
            // icon pack view is built.
            this.installedTab = new WallpaperOnLineView(getActivity());
        } else {
            this.installedTab = (ThemeInstalledView)
                    LayoutInflater.from(getActivity()).inflate(LayoutIds.themeInstalledView, null);
            this.iconPackTab = new IconPackView(getActivity());
        }

        // The installed view and, below, the icon pack view both receive the current theme package
        // name obtained above.
        this.installedTab.setApply(packageName);
        this.installedTab.onCreate(savedInstanceState);

        if (this.iconPackTab != null) {
            this.iconPackTab.onCreate(savedInstanceState);
            this.iconPackTab.setApply(packageName);
        }
    }

    private void exitProcess() {
        if (getActivity() != null) {
            // The activity is finished, the process end is reported to the analytics agent and the
            // process is killed, all only while the fragment is still attached.
            getActivity().finish();
            MobclickAgent.onKillProcess(getActivity());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.tabFragment, viewGroup, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // No initialization needed here
    }

    @Override
    public boolean interceptBackPress() {
        // The press is consumed only when the installed tab is a ThemeInstalledView that reports a
        // custom theme; every other case returns false.
        if (!(this.installedTab instanceof ThemeInstalledView) ||
                !((ThemeInstalledView) this.installedTab).hasCustomTheme()) {
            return false;
        }

        if (getActivity() == null) return false;

        ToastUtils
                .makeToastText(
                        getActivity().getApplicationContext(),
                        getActivity().getResources().getString(StringIds.exitNotice),
                        Toast.LENGTH_LONG)
                .show();

        // This Handler uses the calling thread's looper, and the exit runs 3000 ms after the toast
        // is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThemeFragment.forceExit(ThemeFragment.this);
            }
        }, 3000L);

        return true;
    }

    @Override
    protected void onPausePage() {
        // No pause actions needed here
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.installedTab != null) {
            this.installedTab.onDestroy();
        }

        if (this.onlineTab != null) {
            this.onlineTab.onDestroy();
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onDestroy();
        }

        // Unregistration failures are logged, for example when the receiver was never registered.
        if (getActivity() != null && packageReceiver != null) {
            try {
                getActivity().unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                android.util.Log.e("ThemeFragment", "Error unregistering receiver", e);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.installedTab != null) {
            this.installedTab.onStop();
        }

        if (this.onlineTab != null) {
            this.onlineTab.onStop();
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onStop();
        }
    }

    @Override
    protected void onResumePage() {
        // No resume actions needed here
    }

    @Override
    protected void onStartPage() {
        new StringBuilder()
                .append("onFragmentStart: ")
                .append(this.onlineTab)
                .append(" ")
                .append(this.installedTab);

        if (this.onlineTab != null) {
            this.onlineTab.onStart();
        }

        if (this.installedTab != null) {
            this.installedTab.onStart();
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onStart();
        }

        // The tabs are always started, but refresh(false) runs on them only after a package
        // change, and the flag is then cleared so the next start skips the refresh.
        if (!needsRefresh) return;

        if (this.onlineTab != null) {
            this.onlineTab.refresh(false);
        }

        if (this.installedTab != null) {
            this.installedTab.refresh(false);
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.refresh(false);
        }

        needsRefresh = false;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        createTabs(savedInstanceState);
        setupTabs(view);
        registerPackageReceiver();

        if (getActivity() != null) {
            ThemeConfigService.requestThemeConfig(getActivity());
        }
    }

    public void selectTab(int position) {
        // The pager and bar move only when the position changes; because currentTab is updated
        // first, the pager's own onPageSelected callback for that move finds the positions equal
        // and does not repeat the move.
        if (this.currentTab != position && this.viewPager != null) {
            this.currentTab = position;
            this.viewPager.setCurrentItem(position);
            this.tabBar.setCurrentTab(this.currentTab);
        }

        // The selected tab is started again even when the position is unchanged, as long as the
        // index is in range.
        if (position >= 0 && position < this.tabViews.size()) {
            ((TabView) this.tabViews.get(position)).onStart();
        }
    }
}
