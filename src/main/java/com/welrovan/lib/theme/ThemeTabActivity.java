/*
 * Shows a two-page theme screen: page 0 is a ThemeOnlineView, and page 1 is either a
 * WallpaperOnLineView (when KKStoreTabHostActivity.layoutMode is 1) or an inflated
 * ThemeInstalledView that gets the saved theme package. A ThemeTab indicator and a ViewPager are
 * kept in step through selectTab, which both tab listeners and page swipes reach. Lifecycle
 * callbacks forward create, start, stop, refresh and destroy to the views. A package add/remove
 * receiver is registered in onCreate and unregistered in onDestroy. The needsRefresh flag, set
 * through setNeedsRefresh, is consumed in onStart, which then refreshes both views.
 */
package com.welrovan.lib.theme;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.R;
import com.welrovan.lib.theme.config.ThemeConfigService;
import com.midelor.util.Utilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.ui.theme.TabPagerAdapter;
import util.ThemeToast;

public class ThemeTabActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * Page and tab index of onlineView; it is always added to tabViews first, so its page index is
     * 0.
     */
    public static final int TAB_ONLINE;
    private ArrayList<View> tabViews;
    private ThemeTab indicator;
    private BroadcastReceiver packageReceiver;
    /**
     * Set by setNeedsRefresh; cleared in onStart once both views have been refreshed.
     */
    private boolean needsRefresh;
    private TabView currentTab;
    private ViewPager viewPager;
    /**
     * Index of the shown page: 0 in layoutMode 1 and 1 otherwise at creation; selectTab compares
     * against it to skip moving to the page already shown.
     */
    private int selectedTab;
    private ThemeOnlineView onlineView;

    public ThemeTabActivity() {
        tabViews = new ArrayList<View>();
    }

    static {
        TAB_ONLINE = 0;
    }

    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.theme_tab_activity);

        String title = KKStoreTabHostActivity.tabTag;

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.getPackageName();
        final String s = sharedPref.getString("pref_theme_package_name", "");

        this.onlineView = new ThemeOnlineView(this, null);
        this.onlineView.create(savedInstanceState);

        if (KKStoreTabHostActivity.layoutMode == 1) {
            this.currentTab = new WallpaperOnLineView(this, null);
        } else {
            // The parent is passed only for layout params, with attachToRoot false, so the view is
            // not added to onlineView. The cast needs the layout root to be a ThemeInstalledView.
            this.currentTab = (ThemeInstalledView) LayoutInflater.from(this).inflate(R.layout.theme_install_tab_view, this.onlineView, false);
        }
        this.currentTab.setThemePackage(s);
        this.currentTab.create(savedInstanceState);
        this.indicator = this.findViewById(R.id.indicator_layout);
        this.viewPager = this.findViewById(R.id.viewpage);

        // The add order fixes the page indices (onlineView 0, currentTab 1), which must match the
        // ids given to addTab.
        this.tabViews.add(this.onlineView);

        // 在线主题
        final String string = this.getResources().getString(KKStoreTabHostActivity.layoutMode == 1 ? R.string.play_theme_tab_title : R.string.theme_online_tab_name);
        this.indicator.addTab(ThemeTabActivity.TAB_ONLINE, string, new OnlineTabListener(this));

        this.tabViews.add(this.currentTab);

        if (KKStoreTabHostActivity.layoutMode == 1) {
            title = this.getResources().getString(R.string.play_wallpaper_tab_title);
        } else {
            // 已安装主题
            title = this.getResources().getString(R.string.theme_installed_tab_name);
        }
        this.indicator.addTab(1, title, new InstalledTabListener(this));
        // layoutMode 1 opens on the online page and drops the pager's top margin; other modes open
        // on page 1.
        if (KKStoreTabHostActivity.layoutMode == 1) {
            this.selectedTab = ThemeTabActivity.TAB_ONLINE;
            ((ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams()).topMargin = 0;
        } else {
            this.selectedTab = 1;
        }
        this.viewPager.setAdapter(new TabPagerAdapter(this.tabViews));
        this.viewPager.setCurrentItem(this.selectedTab);
        this.indicator.setCurrentTab(this.selectedTab);
        // The listener is attached after the initial setCurrentItem, so opening the first page
        // does not run selectTab.
        this.viewPager.setOnPageChangeListener(this);
        if (KKStoreTabHostActivity.layoutMode == 1) {
            // -1 is MATCH_PARENT, so the indicator spans the full width in layoutMode 1.
            this.indicator.getLayoutParams().width = -1;
        }

        this.packageReceiver = new PackageChangeReceiver(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // Flag 2 is ContextCompat.RECEIVER_EXPORTED, needed to get the system's package
        // broadcasts. The "package" data scheme is required because those intents carry a package:
        // URI.
        ContextCompat.registerReceiver(this, this.packageReceiver, intentFilter, 2);
        ThemeConfigService.requestConfig(this);
    }

    /**
     * Only sets the flag; the refresh runs at the next onStart, so a change that arrives while the
     * activity is stopped is applied when it becomes visible again.
     */
    static void setNeedsRefresh(ThemeTabActivity activity) {
        activity.needsRefresh = true;
    }

    protected final void onStart() {
        super.onStart();
        // Only the view for the page each mode opens on is started: onlineView in layoutMode 1,
        // currentTab otherwise.
        if (KKStoreTabHostActivity.layoutMode == 1) {
            final ThemeOnlineView onlineView = this.onlineView;
            if (onlineView != null) {
                onlineView.start();
            }
        } else {
            final TabView currentTab = this.currentTab;
            if (currentTab != null) {
                currentTab.start();
            }
        }
        // Both views are refreshed whatever the mode; onlineView is used without a null check
        // because onCreate always sets it.
        if (needsRefresh) {
            this.onlineView.refresh();
            this.currentTab.refresh();
            this.needsRefresh = false;
        }
    }

    protected final void onStop() {
        super.onStop();
        // Only currentTab is stopped here; onlineView gets no stop call.
        final TabView currentTab = this.currentTab;
        if (currentTab != null) {
            currentTab.stop();
        }
    }

    protected final void onResume() {
        super.onResume();
    }

    /**
     * The pager and indicator move only when the index changes and the pager exists, but the view
     * is started either way. For example, selectTab(0) from page 1 sets selectedTab to 0, moves
     * both, starts onlineView and returns. selectTab(1) starts currentTab, and other indices start
     * nothing.
     */
    protected final void selectTab(final int selectedTab) {
        if (this.selectedTab != selectedTab) {
            final ViewPager viewPager = this.viewPager;
            if (viewPager != null) {
                this.selectedTab = selectedTab;
                viewPager.setCurrentItem(selectedTab);
                this.indicator.setCurrentTab(this.selectedTab);
            }
        }
        if (selectedTab == 0) {
            final ThemeOnlineView onlineView = this.onlineView;
            if (onlineView != null) {
                onlineView.start();
                return;
            }
        }
        if (selectedTab == 1) {
            final TabView currentTab = this.currentTab;
            if (currentTab != null) {
                currentTab.start();
            }
        }
    }

    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    public final void onPageScrollStateChanged(final int n) {
    }

    public final void onPageSelected(final int n) {
        this.selectTab(n);
    }

    protected final void onDestroy() {
        super.onDestroy();

        final TabView currentTab = this.currentTab;
        if (currentTab != null) {
            currentTab.destroy();
        }

        final ThemeOnlineView onlineView = this.onlineView;
        if (onlineView != null) {
            onlineView.destroy();
        }

        // Pairs with the registration in onCreate, which always runs.
        this.unregisterReceiver(this.packageReceiver);
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onBackPressed() {
        // While the installed view reports that a theme is being applied, a toast is shown and
        // finishing plus killing the process is scheduled 3000 ms later; normal back handling
        // below still runs at once.
        if (this.currentTab instanceof ThemeInstalledView && ((ThemeInstalledView) this.currentTab).isApplyingTheme()) {
            // 主题应用中，延迟结束进程
            ThemeToast.makeText(1, this.getApplicationContext(), this.getResources().getString(R.string.applying_theme)).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ThemeTabActivity.this.finish();
                    // Analytics is notified before the process is killed.
                    MobclickAgent.onKillProcess(ThemeTabActivity.this);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 3000L);
        }
        super.onBackPressed();
        // When Utilities.finishOnBack is set, the activity is also finished explicitly after the
        // default back handling.
        if (Utilities.finishOnBack) {
            this.finish();
        }
    }
}
