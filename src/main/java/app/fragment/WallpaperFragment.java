/*
 * Shows wallpapers as a ViewPager of TabView pages with a ThemeTab bar, and the pages depend on
 * layoutMode. Mode 1 has an installed-themes view, a local wallpaper view and an icon pack view;
 * other modes have an online wallpaper view and the local view. onViewReady builds the tab views,
 * adds them to the pager and the bar, registers an app-internal broadcast receiver and requests
 * the wallpaper configuration. A broadcast refreshes some tabs at once and sets needsRefresh, so
 * every tab refreshes on the next onStartPage. Lifecycle calls, activity results and analytics
 * pause and resume are forwarded to each tab view that exists.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.lib.theme.IconPackView;
import com.welrovan.lib.theme.KKStoreTabHostActivity;
import com.welrovan.lib.theme.TabView;
import com.welrovan.lib.theme.ThemeInstalledView;
import com.welrovan.lib.theme.ThemeOnlineView;
import com.welrovan.lib.theme.ThemeTab;
import com.welrovan.lib.theme.WallpaperLocalView;
import com.welrovan.lib.theme.WallpaperOnLineView;
import com.welrovan.lib.theme.config.WpaperConfigService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.ui.theme.TabPagerAdapter;
import app.ui.theme.LayoutIds;
import app.ui.theme.StringIds;
import app.ui.theme.ViewIds;

/**
 * Fragment for displaying wallpapers with tabs for online and local wallpapers
 */
public class WallpaperFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener {
    /**
     * The local view is built in every mode; of the other three fields, only those created for the
     * current layoutMode are non-null.
     */
    private TabView localTab;
    private TabView onlineTab;
    private TabView installedTab;
    private TabView iconPackTab;
    private int currentTab;
    private ThemeTab tabBar;
    private View overlayView;
    private BroadcastReceiver wallpaperReceiver;
    private ViewPager viewPager;
    private static boolean sShowOverlayButton;
    /**
     * Raw list of TabView pages; its order is the pager order and must match the fixed indices 0,
     * 1 and 2 that are passed to the tab bar.
     */
    private ArrayList tabViews = new ArrayList();

    public interface WallpaperCallback {
    }

    private void onSetupExtras() {
    }

    private void setupViews(View view) {
        this.tabBar = view.findViewById(ViewIds.tabBar);
        this.viewPager = view.findViewById(ViewIds.viewPager);
        this.overlayView = view.findViewById(ViewIds.overlay);

        // The add order of main, local and then icon pack matches the hardcoded tab-bar indices 0,
        // 1 and 2 in those methods.
        addMainTab();
        addLocalTab();

        if (KKStoreTabHostActivity.layoutMode == 1) {
            addIconPackTab();
        }

        // Every mode opens on the first page.
        this.currentTab = 0;

        if (KKStoreTabHostActivity.layoutMode == 1) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams();
            params.topMargin = 0;
        }

        this.viewPager.setAdapter(new TabPagerAdapter(this.tabViews));
        this.viewPager.setCurrentItem(this.currentTab);
        this.tabBar.setCurrentTab(this.currentTab);
        // The listener is set after the initial item, so that first setCurrentItem does not call
        // back into selectTab.
        this.viewPager.setOnPageChangeListener(this);

        // The overlay appears only when the static sShowOverlayButton is set and the layout
        // contains the overlay view.
        if (sShowOverlayButton && this.overlayView != null) {
            this.overlayView.setVisibility(View.VISIBLE);
            this.overlayView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // v is not relevant for action click
                            WallpaperFragment.getDefaultCallback();
                        }
                    });
        }

        if (KKStoreTabHostActivity.layoutMode == 1) {
            ViewGroup.LayoutParams layoutParams = this.tabBar.getLayoutParams();
            // -1 is MATCH_PARENT, so in layoutMode 1 the tab bar fills its parent's width.
            layoutParams.width = -1;
        }
    }

    private void createTabs(Bundle savedInstanceState) {
        if (getActivity() == null) return;

        // The local view is created first because in layoutMode 1 it serves as the parent that
        // supplies layout params for the inflated installed view, which is not attached to it.
        this.localTab = new WallpaperLocalView(this.getActivity());

        if (KKStoreTabHostActivity.layoutMode == 1) {
            this.installedTab = (ThemeInstalledView)
                    LayoutInflater.from(this.getActivity()).inflate(LayoutIds.themeInstalledView, localTab, false);
            this.iconPackTab = new IconPackView(this.getActivity());
        } else {
            this.onlineTab = new WallpaperOnLineView(this.getActivity());
        }

        // Only the views built for the current mode are non-null, so each onCreate is guarded; the
        // local view is always created last.
        if (this.installedTab != null) {
            this.installedTab.onCreate(savedInstanceState);
        }

        if (this.onlineTab != null) {
            this.onlineTab.onCreate(savedInstanceState);
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onCreate(savedInstanceState);
        }

        this.localTab.onCreate(savedInstanceState);
    }

    private void registerWallpaperReceiver() {
        if (getActivity() == null) return;

        // One receiver object serves both intent filters registered below.
        this.wallpaperReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // context and intent are unused
                WallpaperFragment.this.needsRefresh = true;

                // The online, icon pack and installed tabs reload at once. The local tab is not
                // reloaded here, but needsRefresh stays set, so onStartPage refreshes it, and the
                // others again, on the next start.
                if (WallpaperFragment.this.onlineTab != null) {
                    WallpaperFragment.this.onlineTab.refresh(false);
                }

                if (WallpaperFragment.this.iconPackTab != null) {
                    WallpaperFragment.this.iconPackTab.refresh(false);
                }

                if (WallpaperFragment.this.installedTab != null) {
                    WallpaperFragment.this.installedTab.refresh(false);
                }
            }
        };

        try {
            // The receiver is not exported, so only broadcasts from this app reach it; a failure
            // on either registration is logged, and the rest of the view setup is left in place.
            ContextCompat.registerReceiver(
                    getActivity(),
                    this.wallpaperReceiver,
                    new IntentFilter("WALLPAPER_ONLINE_ACTION"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);

            ContextCompat.registerReceiver(
                    getActivity(),
                    this.wallpaperReceiver,
                    new IntentFilter(ThemeOnlineView.ACTION_REFRESH),
                    ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            Log.e("WallpaperFragment", "Failed to register broadcast receiver");
        }
    }

    // Accessor methods to handle access from inner classes
    static TabView getIconPackTab(WallpaperFragment fragment) {
        return fragment.iconPackTab;
    }

    static TabView getInstalledTab(WallpaperFragment fragment) {
        return fragment.installedTab;
    }

    static TabView getOnlineTab(WallpaperFragment fragment) {
        return fragment.onlineTab;
    }

    static WallpaperCallback getDefaultCallback() {
        return null;
    }

    private void addIconPackTab() {
        if (getActivity() == null || this.iconPackTab == null) return;

        this.tabViews.add(this.iconPackTab);
        // The fixed index 2 assumes that the main and local tabs were added first, and setupViews
        // adds them in that order.
        this.tabBar.addTab(2, "IconPack", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is not relevant for tab selection
                WallpaperFragment.this.selectTab(2);
            }
        });
    }

    private void addLocalTab() {
        if (getActivity() == null) return;

        this.tabViews.add(this.localTab);

        String title = (KKStoreTabHostActivity.layoutMode == 1)
                ? getActivity().getResources().getString(StringIds.altSecondTab)
                : getActivity().getResources().getString(StringIds.localWallpapers);

        // Index 1 matches the local view's position after the main tab.
        this.tabBar.addTab(1, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is not relevant for tab selection
                WallpaperFragment.this.selectTab(1);
            }
        });
    }

    private void addMainTab() {
        if (getActivity() == null) return;

        // Mode 1 puts the installed view at position 0; other modes put the online wallpaper view
        // there.
        if (KKStoreTabHostActivity.layoutMode == 1) {
            this.tabViews.add(this.installedTab);
        } else {
            this.tabViews.add(this.onlineTab);
        }

        String title = (KKStoreTabHostActivity.layoutMode == 1)
                ? getActivity().getResources().getString(StringIds.altFirstTab)
                : getActivity().getResources().getString(StringIds.onlineWallpapers);

        this.tabBar.addTab(0, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is not relevant for tab selection
                WallpaperFragment.this.selectTab(0);
            }
        });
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
        return false;
    }

    @Override
    protected void onPausePage() {
        if (getActivity() != null) {
            // The analytics page session follows the fragment: it is paused here and resumed in
            // onResumePage, both only while the fragment is attached.
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every existing tab receives the same result; nothing here filters by request code.
        if (this.onlineTab != null) {
            this.onlineTab.onActivityResult(requestCode, resultCode, data);
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onActivityResult(requestCode, resultCode, data);
        }

        if (this.installedTab != null) {
            this.installedTab.onActivityResult(requestCode, resultCode, data);
        }

        if (this.localTab != null) {
            this.localTab.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.localTab != null) {
            this.localTab.onDestroy();
        }

        if (this.onlineTab != null) {
            this.onlineTab.onDestroy();
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onDestroy();
        }

        if (this.installedTab != null) {
            this.installedTab.onDestroy();
        }

        // One unregisterReceiver call removes the receiver from both filters it was registered
        // with; failures are logged.
        if (getActivity() != null && this.wallpaperReceiver != null) {
            try {
                getActivity().unregisterReceiver(this.wallpaperReceiver);
            } catch (Exception e) {
                Log.e("WallpaperFragment", "Error unregistering receiver");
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
    protected void onResumePage() {
        if (getActivity() != null) {
            MobclickAgent.onResume(getActivity());
        }
    }

    @Override
    protected void onStartPage() {
        // All existing tabs start; the refresh below runs once after a broadcast has set
        // needsRefresh, and the flag is then cleared.
        if (this.installedTab != null) {
            this.installedTab.onStart();
        }

        if (this.onlineTab != null) {
            this.onlineTab.onStart();
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.onStart();
        }

        if (this.localTab != null) {
            this.localTab.onStart();
        }

        if (!needsRefresh) return;

        if (this.onlineTab != null) {
            this.onlineTab.refresh(false);
        }

        if (this.iconPackTab != null) {
            this.iconPackTab.refresh(false);
        }

        if (this.localTab != null) {
            this.localTab.refresh(false);
        }

        if (this.installedTab != null) {
            this.installedTab.refresh(false);
        }

        needsRefresh = false;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        createTabs(savedInstanceState);
        setupViews(view);
        registerWallpaperReceiver();
        onSetupExtras();

        if (getActivity() != null) {
            WpaperConfigService.requestWallpaperConfig(getActivity());
        }
    }

    protected void selectTab(int position) {
        // This uses the same guard against repeating a move as the theme fragment, but selecting a
        // tab here does not call onStart on it.
        if (this.currentTab != position && this.viewPager != null) {
            this.currentTab = position;
            this.viewPager.setCurrentItem(position);
            this.tabBar.setCurrentTab(this.currentTab);
        }
    }
}
