/*
 * Hosts a two-page theme screen: a ViewPager2 with swiping turned off, driven by a RadioGroup of
 * home and theme tabs (or, when layoutMode is 1, by a pair of separate icons), and also publishes
 * static storage paths and theme preference helpers for other code. The static basePath and
 * themeFolder are set by setStoragePaths, and every path getter concatenates them, so paths are
 * only meaningful after that has run. onCreate fills the paths if they are empty, reads the dialog
 * flag from the intent, and only then calls setupViewPager, because that flag is baked into the
 * tab arguments there. It also registers a window-layout listener that reports fold state, and
 * onDestroy removes it.
 */
package com.welrovan.lib.theme;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.viewpager2.widget.ViewPager2;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.midelor.prefs.PrefHelper;
import com.midelor.util.FoldingFeatureHelper;
import com.midelor.util.Utilities;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import app.ui.theme.ResColors;
import app.ui.theme.DimenRes;
import app.ui.theme.DrawableIds;
import app.ui.theme.ViewIds;
import app.ui.theme.LayoutIds;
import app.ui.theme.StringIds;

import app.fragment.BaseTabFragment;
import app.fragment.WallpaperFragment;

import iconpack.IconProvider;
import iconpack.WallpaperPaths;
import iconpack.WallpaperStorage;

import adapter.TabFragmentAdapter;
import setup.ThemeSetup;
import pager.ThemeSelectionStore;
import util.WallpaperFolders;

public class KKStoreTabHostActivity extends AppCompatActivity implements BaseTabFragment.TabCommunication {
    /**
     * Root directory from setStoragePaths; while it is still null, string concatenation makes
     * every path getter return text starting with "null".
     */
    public static String basePath;

    public static boolean reloadRequired;

    public static IconProvider themeConfig;
    /**
     * Starts true, so showPrimeIfLocked returns false until setUnlocked(false) is called.
     */
    private static boolean unlocked = true;
    /**
     * Appended straight after basePath with no separator, so a folder such as "/kk" turns
     * "/x/files" into "/x/files/kk"; stays "" unless a non-empty folder is passed to
     * setStoragePaths.
     */
    private static String themeFolder = "";
    /**
     * Set from the "show_dialog_key" extra in onCreate (false when absent) before setupViewPager
     * copies it into the tab arguments.
     */
    public static boolean showDialog;
    public ViewPager2 viewPager;

    public RadioGroup tabGroup;
    // 通过 EXTRA_TAB_STRING 传入的初始 Tab
    public String initialTab;
    /**
     * When 1, the radio tabs are hidden and the separate home and theme icons are used instead.
     */
    public static int layoutMode;
    /** Title the legacy theme screen starts from (ThemeTabActivity). */
    public static String tabTag;
    private TabFragmentAdapter pagerAdapter;

    /**
     * Created in onCreate; onDestroy only unregisters when it is non-null.
     */
    private WindowInfoTrackerCallbackAdapter windowInfoTracker;
    /**
     * The same instance must be passed to both add and remove, or the listener outlives the
     * activity.
     */
    WindowLayoutCallback layoutCallback = new WindowLayoutCallback();
    /**
     * Forwards each layout update's display features to applyFoldingFeatures on the host activity.
     */
    class WindowLayoutCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            onLayoutInfoChanged(windowLayoutInfo);
        }

        public void onLayoutInfoChanged(WindowLayoutInfo info) {
            List<DisplayFeature> displayFeatures = info.getDisplayFeatures();
            KKStoreTabHostActivity.this.applyFoldingFeatures(displayFeatures);
        }
    }
    /**
     * Returns true only when the app is locked and showDialog is true, and it still returns true
     * if starting the prime screen throws, because the exception is caught and printed; in every
     * other case it returns false and starts nothing.
     */
    public static boolean showPrimeIfLocked(Activity activity, boolean showDialog) {
        if (!unlocked && showDialog) {
            Intent intent = new Intent("com.welrovan.lib.theme.ACTION_SHOW_PRIME");
            // setPackage limits resolution of the implicit action to activities in this app's own
            // package.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(activity.getPackageName());
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Only the first display feature is examined: a FoldingFeature there is passed on, while an
     * empty list or any other first feature clears the fold state with null.
     */
    private void applyFoldingFeatures(List<DisplayFeature> displayFeatures) {
        if (!displayFeatures.isEmpty() && displayFeatures.get(0) instanceof FoldingFeature) {
            FoldingFeature fold = (FoldingFeature) displayFeatures.get(0);
            FoldingFeatureHelper.Companion.updateFoldingFeature(fold);
        } else {
            FoldingFeatureHelper.Companion.updateFoldingFeature(null);
        }

    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; when showTab is null
     * no tab extra is added and setupViewPager reads a null initialTab.
     */
    public static void startWithTab(Context context, String showTab, boolean showDialog) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_dialog_key", showDialog);
        if (showTab != null) {
            String str = "EXTRA_TAB_STRING";
            intent.putExtra(str, showTab);
        }
        context.startActivity(intent);
    }
    public static void setUnlocked(boolean unlocked) {
        KKStoreTabHostActivity.unlocked = unlocked;
    }

    /**
     * With basePath "/x/files" and themeFolder "" this is just "/x/files".
     */
    public static String getThemeBasePath() {
        return basePath + themeFolder;
    }

    /**
     * For basePath "/x/files" and themeFolder "/kk" this gives "/x/files/kk/.Theme/".
     */
    public static String getThemeDirPath() {
        return getThemeBasePath() + "/.Theme/";
    }

    /**
     * Ignores themeFolder, unlike getThemeDirPath.
     */
    public static String getRootThemePath() {
        return basePath + "/.Theme/";
    }

    /**
     * Reads the default SharedPreferences and returns "" when no package name is stored.
     */
    public static String getThemePackageName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        context.getPackageName();
        return prefs.getString("pref_theme_package_name", "");
    }

    /**
     * Ignores themeFolder; the download, directory and theme path getters below all return this
     * same value.
     */
    public static String getThemePlayPath() {
        return basePath + "/.ThemePlay/";
    }

    /**
     * Theme zips are downloaded to, and extracted in, the theme folder (.ThemePlay), where the
     * launcher's icon theme reads them.
     */
    public static String getDownloadDirPath() {
        return getThemePlayPath();
    }

    public static String getThemeDirectory() {
        return getThemePlayPath();
    }

    public static String getThemePath() {
        return getThemePlayPath();
    }

    /** Older theme folders, looked in when a theme is not in the theme folder. */
    public static String getThemeCompatDirectory() {
        return getRootThemePath();
    }

    /**
     * Includes themeFolder, whereas getThemeCompatDirectory does not.
     */
    public static String getThemeCompat2Directory() {
        return getThemeDirPath();
    }

    /** The launcher's default theme, as ThemeUtil names it. */
    public static String getDefaultThemePackage(Context context) {
        // Appends with no separator, so a package "com.example" gives "com.exampleandroidL".
        return context.getPackageName() + "androidL";
    }

    public static void saveThemePackageName(Context context, String packageName) {
        setThemePackageName(context, packageName);
    }

    public static void saveThemeName(Context context, String name) {
        setThemeName(context, name);
    }

    /**
     * For basePath "/x/files" and themeFolder "/kk" this is "/x/files/kk/store/wallpaper/".
     */
    public static String getWallpaperStorePath() {
        return basePath + themeFolder + "/store/wallpaper/";
    }

    /**
     * getExternalFilesDir(null) returns null when shared storage is unavailable, and
     * setStoragePaths then leaves basePath unchanged.
     */
    public static void initStoragePaths(Context context, String folder) {
        setStoragePaths(context.getExternalFilesDir(null), folder);
    }

    /**
     * themeFolder is updated first so that getThemeBasePath already includes it when the wallpaper
     * path is built; if root is null, only the folder changes and the wallpaper statics keep their
     * old values.
     */
    public static void setStoragePaths(File root, String folder) {
        if (!TextUtils.isEmpty(folder)) {
            themeFolder = folder;
        }
        if (root != null) {
            String path = root.getPath();
            basePath = path;
            WallpaperPaths.wallpaperPath = getThemeBasePath() + "/wallpaper/";
            WallpaperStorage.wallpaperDir = WallpaperPaths.wallpaperPath;
            // All three wallpaper fields are given the same string, so they point to one
            // directory.
            WallpaperFolders.rawContentFolderPath = WallpaperPaths.wallpaperPath;
        }
    }

    /**
     * Written through PrefHelper into the preference file it names, under the "theme_file_name"
     * key.
     */
    public static void setThemeFileName(Context context, String fileName) {
        PrefHelper.getInstance(context).putString(PrefHelper.getPrefName(context),  "theme_file_name", fileName);
    }

    public static void setThemeName(Context context, String name) {
        PrefHelper.getInstance(context).putString(PrefHelper.getPrefName(context),  "theme_name", name);
    }

    public static void setThemePackageName(Context context, String packageName) {
        PrefHelper.getInstance(context).putString(PrefHelper.getPrefName(context),  "pref_theme_package_name", packageName);
    }

    /**
     * Builds the home and theme radio buttons, each with a StateListDrawable whose pressed and
     * checked states are tinted with the selected colour and whose unchecked state is tinted grey,
     * and adds them to tabGroup in that order; tabGroup must already be found.
     */
    public void setupTabIcons() {
        Resources resources = getResources();
        float fullWidth = resources.getDimension(DimenRes.fullWidth);
        float partialWidth = resources.getDimension(DimenRes.partialWidth);
        // Despite the names, both sizes come from pxFromDp, so _28sp is 28 dp in pixels and _0sp
        // is zero.
        int _28sp = (int) Utilities.pxFromDp(28, getResources().getDisplayMetrics());
        int _0sp = (int) Utilities.pxFromDp(0, getResources().getDisplayMetrics());
        // Float division, so a zero partialWidth gives Infinity or NaN instead of throwing.
        iconScale = fullWidth / partialWidth;
        StateListDrawable iconHomeState = new StateListDrawable();
        Drawable pressedHomeIcon = getResources().getDrawable(DrawableIds.homeSelected);
        pressedHomeIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(ResColors.tabSelected), PorterDuff.Mode.SRC_IN));
        pressedHomeIcon.setBounds(0, 0, _28sp, _28sp);
        // StateListDrawable picks the first matching state, so adding pressed before checked lets
        // the pressed look win when both apply.
        iconHomeState.addState(new int[]{android.R.attr.state_pressed}, pressedHomeIcon);
        // mutate() returns the drawable itself, so the pressed and checked states share one object
        // with the same tint and bounds.
        Drawable checkedHomeIcon = pressedHomeIcon.mutate();
        checkedHomeIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(ResColors.tabSelected), PorterDuff.Mode.SRC_IN));
        checkedHomeIcon.setBounds(0, 0, _28sp, _28sp);
        iconHomeState.addState(new int[]{android.R.attr.state_checked}, checkedHomeIcon);
        Drawable uncheckedHomeIcon = getResources().getDrawable(DrawableIds.homeNormal);
        uncheckedHomeIcon.setBounds(0, 0, _28sp, _28sp);
        uncheckedHomeIcon.setColorFilter(new PorterDuffColorFilter(0xFF6C6C6C, PorterDuff.Mode.SRC_IN));
        // The negated attribute matches any state that is not checked, covering everything the two
        // earlier entries miss.
        iconHomeState.addState(new int[]{-android.R.attr.state_checked}, uncheckedHomeIcon);
        iconHomeState.setBounds(0, 0, _28sp, _28sp);
        // Inflating with attachToRoot false and then calling addView gives the button the group's
        // layout params while attaching it only once.
        RadioButton tabHome = (RadioButton) LayoutInflater.from(this).inflate(LayoutIds.tabButton, tabGroup, false);
        tabHome.setId(ViewIds.tabHome);
        tabHome.setText(StringIds.tabHome);
        tabGroup.addView(tabHome);
        styleTabButton(tabHome, iconHomeState, _0sp, _28sp);

        StateListDrawable iconThemeState = new StateListDrawable();
        Drawable pressedThemeIcon = getResources().getDrawable(DrawableIds.themeSelected);
        pressedThemeIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(ResColors.tabSelected), PorterDuff.Mode.SRC_IN));
        pressedThemeIcon.setBounds(0, 0, _28sp, _28sp);
        iconThemeState.addState(new int[]{android.R.attr.state_pressed}, pressedThemeIcon);
        Drawable checkedThemeIcon = pressedThemeIcon.mutate();
        checkedThemeIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(ResColors.tabSelected), PorterDuff.Mode.SRC_IN));
        checkedThemeIcon.setBounds(0, 0, _28sp, _28sp);
        iconThemeState.addState(new int[]{android.R.attr.state_checked}, checkedThemeIcon);
        // Same construction as the home tab, using the theme drawables.
        Drawable uncheckedThemeIcon = getResources().getDrawable(DrawableIds.themeNormal);
        uncheckedThemeIcon.setBounds(0, 0, _28sp, _28sp);
        uncheckedThemeIcon.setColorFilter(new PorterDuffColorFilter(0xFF6C6C6C, PorterDuff.Mode.SRC_IN));
        iconThemeState.addState(new int[]{-android.R.attr.state_checked}, uncheckedThemeIcon);
        iconThemeState.setBounds(0, 0, _28sp, _28sp);

        RadioButton tabTheme = (RadioButton) LayoutInflater.from(this).inflate(LayoutIds.tabButton, tabGroup, false);
        tabTheme.setId(ViewIds.tabTheme);
        tabGroup.addView(tabTheme);
        tabTheme.setText(StringIds.tabTheme);
        styleTabButton(tabTheme, iconThemeState, _0sp, _28sp);
    }
    private float iconScale;
    /**
     * Called once from setupViewPager; a subclass can override it to supply a different adapter.
     */
    public TabFragmentAdapter createPagerAdapter() {
        return new TabFragmentAdapter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a WallpaperFragment on the current page receives the result; results meant for
        // other fragments are not forwarded here.
        final BaseTabFragment currentFragment = ThemeSelectionStore.getCurrentFragment(this, viewPager);
        if (currentFragment instanceof WallpaperFragment) {
            ((WallpaperFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // ThemeSelectionStore gets the first chance at back; the default behaviour runs only when
        // it reports the press as not handled.
        if (!ThemeSelectionStore.handleBackPressed(this, viewPager)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate and before setContentView.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        ThemeSetup.init(this);

        setContentView(LayoutIds.activityTabHost);


        Utilities.setupDecorView(getWindow().getDecorView());

        // Passing "" keeps any folder set earlier, since setStoragePaths ignores an empty folder.
        if (TextUtils.isEmpty(basePath)) {
            initStoragePaths(this, "");
        }
        // Still empty means no external files directory was available; the user is warned but the
        // screen continues to load.
        if (TextUtils.isEmpty(basePath)) {
            Toast.makeText(this, StringIds.storageUnavailable, Toast.LENGTH_LONG).show();
        }
        // Must run before setupViewPager, which copies showDialog into the tab arguments.
        if (getIntent() != null) {
            showDialog = getIntent().getBooleanExtra("show_dialog_key", false);
        }


        setupViewPager();
        // tabGroup was already found in setupViewPager; in layoutMode 1 it is hidden so only the
        // separate icons switch pages.
        if (KKStoreTabHostActivity.layoutMode == 1) {
            tabGroup = findViewById(ViewIds.tabGroup);
            if (tabGroup != null) {
                tabGroup.setVisibility(View.GONE);
            }
        }

        windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this));
        // Runnable::run delivers layout updates on whatever thread reports them, with no hop to
        // another executor.
        windowInfoTracker.addWindowLayoutInfoListener(this, Runnable::run, layoutCallback);
    }

    @Override
    protected void onDestroy() {
        if (windowInfoTracker != null) {
            windowInfoTracker.removeWindowLayoutInfoListener(layoutCallback);
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking is paired with the onResume call below.
        MobclickAgent.onPause(KKStoreTabHostActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(KKStoreTabHostActivity.this);
    }

    /**
     * Wires the adapter, the tab listener, the tab icons and the optional icon bar, then selects
     * the starting page; the listener is set before the final check so that check also moves the
     * pager.
     */
    public void setupViewPager() {
        viewPager = findViewById(ViewIds.viewPager);
        pagerAdapter = createPagerAdapter();
        initialTab = (getIntent() != null) ? getIntent().getStringExtra("EXTRA_TAB_STRING") : null;
        Bundle bundle = ThemeSelectionStore.createArguments(initialTab, showDialog);
        pagerAdapter.setTabArguments(bundle);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // With swiping off, pages change only through the tabs, the icons or ThemeSelectionStore.
        viewPager.setUserInputEnabled(false); // disable swipe

        tabGroup = findViewById(ViewIds.tabGroup);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves position at -1, so the page is not changed but the tab still
                // plays the bounce.
                int position = -1;
                if (checkedId == ViewIds.tabHome) {
                    position = 0;
                } else if (checkedId == ViewIds.tabTheme) {
                    position = 1;
                }
                if (position >= 0) {
                    ThemeSelectionStore.setCurrentItem(viewPager, position, true);
                }

                View tab = group.findViewById(checkedId);
                if (tab != null) {
                    // Shrinks the checked tab to 80% and back to full size over 500 ms.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(tab, View.SCALE_X, new float[]{1.0F, 0.8F, 1.0F});
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(tab, View.SCALE_Y, new float[]{1.0F, 0.8F, 1.0F});
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY);
                    set.setDuration(500L);
                    set.start();
                }
            }
        });

        // Called after the listener is set, and adding the buttons does not check any of them, so
        // no page change happens here.
        setupTabIcons();

        if (KKStoreTabHostActivity.layoutMode == 1) {
            final View tabGroupContainer = this.findViewById(ViewIds.tabIconContainer);
            if (tabGroupContainer != null) {
                tabGroupContainer.setVisibility(View.VISIBLE);
            }

            final View iconHomeTab = findViewById(ViewIds.iconHome);
            final View iconThemeTab = findViewById(ViewIds.iconTheme);
            if (iconHomeTab != null) {
                // The home icon starts hidden; each icon's click moves to its page, hides itself
                // and shows the other, so exactly one is visible after any click.
                iconHomeTab.setVisibility(View.INVISIBLE);
                iconHomeTab.setOnClickListener(v -> {
                    ThemeSelectionStore.setCurrentItem(viewPager, 0, true);
                    iconThemeTab.setVisibility(View.VISIBLE);
                    iconHomeTab.setVisibility(View.INVISIBLE);
                });
            }
            if (iconThemeTab != null) {
                iconThemeTab.setOnClickListener(v -> {
                    ThemeSelectionStore.setCurrentItem(viewPager, 1, true);
                    iconHomeTab.setVisibility(View.VISIBLE);
                    iconThemeTab.setVisibility(View.INVISIBLE);
                });
            }
        }

        // 接收传递的参数
        initialTab = (getIntent() != null) ? getIntent().getStringExtra("EXTRA_TAB_STRING") : null;

        // 根据初始Tab设置当前页
        int startPosition = ThemeSelectionStore.getTabPosition(initialTab, pagerAdapter);
        // Jumps without animation to the position resolved from initialTab.
        ThemeSelectionStore.setCurrentItem(viewPager, startPosition, false);

        // 更新RadioButton选中状态
        int checkedId = (startPosition == 1) ? ViewIds.tabTheme : ViewIds.tabHome;
        // Any position other than 1 checks home; checking fires the listener, which sets the same
        // page again with smooth scrolling and plays the bounce.
        tabGroup.check(checkedId);
    }


    /**
     * setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size, so
     * the bounds are set first to iconSize; the drawable goes in the top slot.
     */
    public void styleTabButton(RadioButton tab, Drawable drawable, int drawablePadding, int iconSize) {
        drawable.setBounds(0, 0, iconSize, iconSize);
        tab.setCompoundDrawablePadding(drawablePadding);
        tab.setCompoundDrawables(null, drawable, null, null);
    }
}
