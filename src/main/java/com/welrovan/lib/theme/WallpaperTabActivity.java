/*
 * Shows a two-page wallpaper screen. Page 0 is primaryTab (a ThemeInstalledView with the saved
 * theme package in layoutMode 1, otherwise a WallpaperOnLineView) and page 1 is a
 * WallpaperLocalView. Before building it, the content folder and its thumb, Net and Cache
 * subfolders are created. The activity then starts WpaperConfigService with the stored wallpaper
 * version, and a WALLPAPER_ONLINE_ACTION broadcast refreshes primaryTab. start and stop reach only
 * primaryTab, both views are destroyed, and onDestroy then ends the whole process.
 */
package com.welrovan.lib.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.PickerCallback;
import com.soltalor.launcher.R;
import com.welrovan.lib.theme.config.WpaperConfigService;
import com.midelor.util.Utilities;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import media.MediaResultCallback;
import app.ui.theme.TabPagerAdapter;
import util.WallpaperFolders;

public class WallpaperTabActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private int selectedTab;
    private ViewPager viewPager;
    private BroadcastReceiver wallpaperReceiver;
    public static PickerCallback sharedCallback;
    private ThemeTab indicator;
    private TabView primaryTab;
    public ActivityResultLauncher<PickVisualMediaRequest> mediaPicker;
    private boolean needsRefresh;
    private WallpaperLocalView localView;
    private View geomView;
    private ArrayList<View> tabViews;
    /**
     * Read only once in onCreate, so changing it later does not affect an activity that already
     * exists.
     */
    public static boolean geomEnabled = false;

    public WallpaperTabActivity() {
        super();
        this.tabViews = new ArrayList<View>();
    }

    protected final void onCreate(Bundle savedInstanceState) {
        String rawContentFolderPath = WallpaperFolders.rawContentFolderPath;
        final File rawContentFolder = new File(WallpaperFolders.rawContentFolderPath);
        // Subfolder paths are built by plain concatenation, so rawContentFolderPath must end with
        // a separator for "thumb/", "Net/" and "Cache/" to become child folders.
        final File thumbContentFolder = new File(WallpaperFolders.rawContentFolderPath + "thumb/");
        final File extractRawContentFolder = new File(WallpaperFolders.rawContentFolderPath + "Net/");
        final File nullContentFolder = new File(WallpaperFolders.rawContentFolderPath + "Cache/");
        // mkdirs also creates missing parents; its result is ignored, so a failure shows up only
        // when the folders are used.
        if (!rawContentFolder.exists()) {
            rawContentFolder.mkdirs();
        }
        if (!thumbContentFolder.exists()) {
            thumbContentFolder.mkdirs();
        }
        if (!extractRawContentFolder.exists()) {
            extractRawContentFolder.mkdirs();
        }
        if (!nullContentFolder.exists()) {
            nullContentFolder.mkdirs();
        }

        // The folders already exist before the tab views are created below.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.play_wallpaper_activity);
        if (KKStoreTabHostActivity.layoutMode == 1) {
            // Inflated with no parent, so the root gets no parent layout params; the cast needs
            // the root of theme_install_tab_view to be a ThemeInstalledView.
            this.primaryTab = (ThemeInstalledView) LayoutInflater.from(this).inflate(R.layout.theme_install_tab_view, null);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            this.getPackageName();
            String s = sharedPref.getString("pref_theme_package_name", "");
            this.primaryTab.setThemePackage(s);
        } else {
            this.primaryTab = new WallpaperOnLineView(this, null);
        }
        this.primaryTab.create(savedInstanceState);
        this.localView = new WallpaperLocalView(this, null);
        this.localView.create(savedInstanceState);
        this.indicator = this.findViewById(R.id.indicator_layout);
        this.viewPager = this.findViewById(R.id.viewpage);

        this.geomView = this.findViewById(R.id.geom_wallpaper);

        // The add order sets the page indices (primaryTab 0, localView 1), matching the ids given
        // to addTab.
        this.tabViews.add(this.primaryTab);
        String string;
        if (KKStoreTabHostActivity.layoutMode == 1) {
            string = this.getResources().getString(R.string.play_theme_tab_title);
        } else {
            string = this.getResources().getString(R.string.play_wallpaper_tab_online);
        }
        this.indicator.addTab(0, string, new WallpaperOnlineTabListener(this));
        this.tabViews.add(this.localView);
        if (KKStoreTabHostActivity.layoutMode == 1) {
            string = this.getResources().getString(R.string.play_wallpaper_tab_title);
        } else {
            string = this.getResources().getString(R.string.play_wallpaper_tab_local);
        }
        this.indicator.addTab(1, string, new WallpaperLocalTabListener(this));
        // This screen always opens on page 0, whatever the mode.
        this.selectedTab = 0;
        if (KKStoreTabHostActivity.layoutMode == 1) {
            ((ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams()).topMargin = 0;
        }
        this.viewPager.setAdapter(new TabPagerAdapter(this.tabViews));
        this.viewPager.setCurrentItem(this.selectedTab);
        this.indicator.setCurrentTab(this.selectedTab);
        this.viewPager.setOnPageChangeListener(this);
        // The geom view gets visibility and a click listener only when geomEnabled is true at
        // creation.
        if (WallpaperTabActivity.geomEnabled) {
            this.geomView.setVisibility(View.VISIBLE);
            this.geomView.setOnClickListener(new GeomClickListener());
        }
        if (KKStoreTabHostActivity.layoutMode == 1) {
            this.indicator.getLayoutParams().width = -1;
        }

        final int extra_wallpaper_version = WpaperConfigService.configState;
        // The saved version, or 0 if none is stored, goes to the service in the intent extra.
        int int1 = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                "extra_wallpaper_version", 0);

        Intent intent2 = new Intent(this, WpaperConfigService.class);
        intent2.setAction("com.kk.launcher.ACTION_GET_THEME_CONFIG");
        intent2.putExtra("extra_wallpaper_version", int1);
        // Both the component and the package point at this app, so the service intent is explicit.
        intent2.setPackage(this.getPackageName());
        this.startService(intent2);

        // 在线壁纸配置更新后刷新
        this.wallpaperReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                WallpaperTabActivity.this.needsRefresh = true;
                WallpaperTabActivity.this.primaryTab.refresh();
            }
        };
        try {
            // Flag 4 is ContextCompat.RECEIVER_NOT_EXPORTED, so other apps cannot deliver this
            // action. Any exception is swallowed, which leaves the screen without broadcast-driven
            // refresh.
            ContextCompat.registerReceiver(this, this.wallpaperReceiver,
                    new IntentFilter("WALLPAPER_ONLINE_ACTION"), 4);
        } catch (Exception ex) {
        }

        // The launcher is registered in onCreate because activity result registration must happen
        // before the activity is started.
        this.mediaPicker = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new MediaResultCallback(this, 1));
    }

    protected final void onStart() {
        super.onStart();
        // Only primaryTab gets start, refresh and stop; localView gets just create and destroy.
        if (this.primaryTab != null) {
            this.primaryTab.start();
        }
        if (this.needsRefresh) {
            if (this.primaryTab != null) {
                this.primaryTab.refresh();
            }
            this.needsRefresh = false;
        }
    }

    protected final void onStop() {
        super.onStop();
        if (this.primaryTab != null) {
            this.primaryTab.stop();
        }
    }

    protected final void onResume() {
        // The MobclickAgent onResume and onPause calls are paired to bracket the time the activity
        // is in the foreground.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected final void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps the pager and indicator in step without starting any view. For example,
     * onPageSelected(1) while on page 0 sets selectedTab to 1 and moves the indicator; a repeat
     * call with 1 does nothing.
     */
    protected final void selectTab(int selectedTab) {
        if (this.selectedTab != selectedTab && this.viewPager != null) {
            this.selectedTab = selectedTab;
            this.viewPager.setCurrentItem(selectedTab);
            this.indicator.setCurrentTab(this.selectedTab);
        }
    }

    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    public final void onPageScrollStateChanged(final int n) {
    }

    public final void onPageSelected(final int n) {
        this.selectTab(n);
    }

    protected final void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        this.primaryTab.getClass();
        this.localView.getClass();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // When Utilities.finishOnBack is set, the activity is also finished explicitly after the
        // default back handling.
        if (Utilities.finishOnBack) {
            this.finish();
        }
    }

    protected final void onDestroy() {
        super.onDestroy();
        if (this.localView != null) {
            this.localView.destroy();
        }
        if (this.primaryTab != null) {
            this.primaryTab.destroy();
        }
        // Wrapped in try because registration in onCreate may have failed and left the receiver
        // unregistered.
        try {
            this.unregisterReceiver(this.wallpaperReceiver);
        } catch (Exception ex) {
        }

        // 结束整个进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
