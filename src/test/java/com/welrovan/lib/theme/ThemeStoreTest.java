/*
 * Robolectric tests, with native graphics, for the theme and wallpaper store and its older tab
 * screens. Each test starts from a StoreServer plus preferences and static storage paths set in
 * setUp. IntentService config services are run synchronously through handle, so the store's views
 * list online themes and wallpapers from the fetched config. The tests then download and extract
 * themes, apply and uninstall them, preview a theme, and crop and set wallpapers. Adapter rows are
 * bound directly rather than through layout. Downloads and decoding run on real threads, so
 * waitFor polls the main looper until their results land.
 */
package com.welrovan.lib.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragment.ThemeFragment;
import app.ui.theme.ViewIds;
import beans.ThemeDataBeans;

import com.midelor.theme.ThemeUtil;
import com.midelor.util.Transport;
import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.R;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.setting.pref.fragments.ThemePreferences;
import com.soltalor.launcher.theme.MyStoreTabHostActivity;
import com.soltalor.launcher.util.WallpaperConfigUtil;
import com.soltalor.launcher.widget.custom.TemplateWidgets;
import com.welrovan.lib.theme.config.ThemeConfigService;
import com.welrovan.lib.theme.config.WpaperConfigService;
import com.welrovan.theme.store.ThemePreviewActivity;

import model.ThemeInfo;
import model.ThemeItem;
import pager.ThemeSelectionStore;
import storeserver.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The theme and wallpaper store against the config server stand-in (stubs/storeserver), started
 * on a free loopback port for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoreTest {
    /**
     * An applied theme's package is this prefix plus its file name, for example "Aurora" gives the
     * prefix followed by "Aurora".
     */
    private static final String THEMES_PKG_PREFIX = "com.welrovan.theme.";

    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start(0, new File("stubs/store-data"));
        // The base URL is committed synchronously, so the config services built later in the test
        // read the right server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Transport.PREF_SERVER_URL, server.getBaseUrl()).commit();
        // The store's storage paths and ThemeUtil's root are static. They are set before any
        // service or activity is built, because download, extraction and lookup paths checked by
        // the assertions come from them.
        KKStoreTabHostActivity.setStoragePaths(app.getExternalFilesDir(null), "");
        ThemeUtil.themeRootPath = LauncherApplication.externalFilesPath;
    }

    @After
    public void tearDown() {
        // Each test's server is stopped so the next setUp can start a new one.
        server.stop();
    }

    @Test
    public void configServiceWritesTheConfigAndTheStoreOpensOnTheThemesTabListingThem() throws Exception {
        fetchThemeConfig();

        // The config written for index 1 must contain absolute download URLs built on the server's
        // base URL.
        String config = new String(Files.readAllBytes(new File(ThemeConfigService.getConfigFileName(1)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(config.contains(server.getBaseUrl() + "/themes/Aurora.zip"));
        assertTrue(server.requests.contains("/cfg/get_theme_cfgzip.php"));
        assertTrue(server.requests.contains("/theme_cfg.zip"));
        assertTrue(broadcastSent(ThemeOnlineView.ACTION_REFRESH));
        // The fetch started with version 0 in its intent; afterwards the stored theme version must
        // be 3.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));

        ActivityController<MyStoreTabHostActivity> store = openStore();
        KKStoreTabHostActivity activity = store.get();
        // Page 1 of the store's pager is the Themes tab that openStore checks, and its fragment
        // must be a ThemeFragment.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(ThemeSelectionStore.getCurrentFragment(activity, activity.viewPager) instanceof ThemeFragment);
        // Only the set of titles is checked, so the list is sorted before comparing.
        assertEquals(List.of("Aurora", "Dusk", "Meadow"), sorted(titles(onlineList(activity))));

        // Stopping and starting the store twice: the online tab unregisters once per stop.
        store.pause().stop().start().resume().pause().stop();
    }

    @Test
    public void tappingAnOnlineThemeDownloadsItIntoTheThemeFolderAndApplyStoresIt() throws Exception {
        fetchThemeConfig();
        KKStoreTabHostActivity activity = openStore().get();
        RecyclerView list = onlineList(activity);
        // A free theme (the paid one asks for prime).
        ThemeAdapter.ThemeViewHolder card = bind(list, titles(list).indexOf("Aurora"));
        // The bound title serves as the theme's file name below: folder, zip, server path and
        // apply extras.
        String name = card.title.getText().toString();

        card.itemView.performClick();
        // Clicking a free theme shows a confirmation; its positive button starts the download.
        AlertDialog confirm = latestAlert();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File folder = new File(KKStoreTabHostActivity.getThemePlayPath(), name);
        // Extraction ends with the "downloaded" broadcast, on which the online tab offers to apply.
        waitFor(() -> latestAlert() != null && latestAlert() != confirm);
        // The downloaded zip stays in the theme folder beside the folder extracted from it.
        assertTrue(new File(KKStoreTabHostActivity.getThemePlayPath(), name + ".zip").exists());
        assertTrue(new File(folder, "wallpaper.jpg").exists());
        assertTrue(new File(folder, "settings.png").exists());
        assertTrue(server.requests.contains("/themes/" + name + ".zip"));

        // The positive button of the apply dialog sends the apply broadcast; idle delivers what it
        // posted.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The newest broadcast with this action is used, so earlier apply broadcasts cannot
        // satisfy the checks.
        Intent apply = lastBroadcast("ACTION_APPLY_THEME");
        assertNotNull(apply);
        assertEquals(name, apply.getStringExtra("EXTRA_THEME_FILE_NAME"));
        assertEquals(THEMES_PKG_PREFIX + name, apply.getStringExtra("EXTRA_THEME_PKG"));
        assertEquals(name, ThemeUtil.getThemeFileName(app));
        assertEquals(THEMES_PKG_PREFIX + name, ThemeUtil.getThemePackageName(app));
        // A downloaded theme leaves the online list.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPaidThemeOpensThePrimeScreenWhileAFreeOneStillDownloads() throws Exception {
        fetchThemeConfig();
        RecyclerView list = onlineList(openStore().get());
        List<String> titles = titles(list);

        // Dusk is the paid theme. The started intent is resolved through the package manager to
        // check that it names the prime screen.
        bind(list, titles.indexOf("Dusk")).itemView.performClick();
        Intent prime = shadowOf(app).getNextStartedActivity();
        assertEquals(PrimeActivityShow.class.getName(),
                app.getPackageManager().resolveActivity(prime, 0).activityInfo.name);

        // After the paid tap, a free theme still goes through the confirmation and is extracted.
        bind(list, titles.indexOf("Meadow")).itemView.performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(KKStoreTabHostActivity.getThemePlayPath(), "Meadow/wallpaper.jpg").exists());
    }

    @Test
    public void installedTabListsBuiltInAndDownloadedThemesAndUninstallDeletesTheFiles() throws Exception {
        fetchThemeConfig();
        // The zip and its unpacked folder are put in place directly, as if Meadow had been
        // downloaded; the zip file is kept to check its deletion.
        File zip = installThemeFiles("Meadow");
        ThemeInstalledView installed = installedTab(openStore().get());
        // The installed tab loads its themes off the main thread, so the test waits until Meadow
        // appears.
        waitFor(() -> names(installed).contains("Meadow"));

        List<String> names = names(installed);
        assertTrue(names.contains("Galaxy S20"));
        assertTrue(names.contains("Galaxy S8"));
        int meadow = names.indexOf("Meadow");
        // Built-in themes come first.
        assertEquals(installed.installedThemes.size(), meadow);

        // Tapping a downloaded theme opens a two-item menu. Position 1, then the confirmation's
        // positive button, lead to the deletion checked below.
        installed.onThemeClick(meadow, installed.displayedThemes.get(meadow));
        AlertDialog menu = latestAlert();
        assertEquals(2, menu.getListView().getCount());
        // performItemClick takes no view here, only position 1 with id 1.
        menu.getListView().performItemClick(null, 1, 1);
        idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Uninstall must remove both the extracted folder and the zip, broadcast the uninstall,
        // and drop Meadow from the tab.
        assertFalse(new File(KKStoreTabHostActivity.getThemePlayPath(), "Meadow").exists());
        assertFalse(zip.exists());
        assertTrue(broadcastSent(ThemeOnlineView.ACTION_UNINSTALLED_THEME));
        waitFor(() -> !names(installed).contains("Meadow"));
    }

    @Test
    public void uninstallingTheThemeAppliedFromTheOnlineTabMovesTheLauncherOffIt() throws Exception {
        fetchThemeConfig();
        // Meadow is downloaded and applied from the online tab first, so the theme being
        // uninstalled is the current one.
        KKStoreTabHostActivity activity = openStore().get();
        RecyclerView list = onlineList(activity);
        bind(list, titles(list).indexOf("Meadow")).itemView.performClick();
        AlertDialog confirm = latestAlert();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestAlert() != null && latestAlert() != confirm);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ThemeInstalledView installed = installedTab(activity);
        waitFor(() -> names(installed).contains("Meadow"));

        int meadow = names(installed).indexOf("Meadow");
        installed.onThemeClick(meadow, installed.displayedThemes.get(meadow));
        latestAlert().getListView().performItemClick(null, 1, 1);
        idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor advances the main looper's clock by one second and runs tasks that fall due,
        // which a plain idle() does not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(new File(KKStoreTabHostActivity.getThemePlayPath(), "Meadow").exists());
        // After the current theme is deleted, the launcher's theme package must be that of the
        // displayed theme at position 1, and the last apply broadcast must carry the same package.
        assertEquals(installed.displayedThemes.get(1).packageName, ThemeUtil.getThemePackageName(app));
        assertEquals(ThemeUtil.getThemePackageName(app), lastBroadcast("ACTION_APPLY_THEME").getStringExtra("EXTRA_THEME_PKG"));
    }

    @Test
    public void themePreviewShowsTheThemesWallpaperAndItsIconsAndItsApplyStoresTheFileName() throws Exception {
        // The Aurora files and a launchable settings app give the preview a wallpaper and an icon
        // to theme.
        installThemeFiles("Aurora");
        installSettingsApp();
        // The stored file name starts as Dusk, so the final check shows that apply changed it to
        // Aurora.
        ThemeUtil.setThemeFileName(app, "Dusk");
        // The bean marks Aurora as installed under the theme folder and is passed to the preview
        // as the "theme_data" extra.
        ThemeDataBeans bean = new ThemeDataBeans();
        bean.mThemeName = "Aurora";
        bean.mThemePackageName = THEMES_PKG_PREFIX + "Aurora";
        bean.installed = true;
        bean.dirPath = KKStoreTabHostActivity.getThemePlayPath();
        Intent intent = new Intent(app, ThemePreviewActivity.class).putExtra("theme_data", bean);
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();

        Drawable wallpaper = preview.binding.wallpaperImage.getDrawable();
        assertTrue(wallpaper instanceof BitmapDrawable);
        assertEquals(216, ((BitmapDrawable) wallpaper).getBitmap().getWidth());
        assertEquals(View.VISIBLE, preview.binding.applyButton.getVisibility());

        // Themed icons are built in the background, so the test polls until the settings app's
        // entry has an icon.
        waitFor(() -> settingsItem() != null && settingsItem().icon != null);
        Bitmap themed = settingsItem().icon;
        // The expected colour is read from the theme's own settings.png in the extracted folder.
        Bitmap expected = BitmapFactory.decodeFile(
                new File(KKStoreTabHostActivity.getThemePlayPath(), "Aurora/settings.png").getPath());
        // The theme's settings.png is a disc of one colour (with a letter in the middle).
        assertSameColor(expected.getPixel(24, 48), themed.getPixel(themed.getWidth() / 4, themed.getHeight() / 2));

        // Apply stores the theme's file name too, which the icon cache reads.
        preview.binding.applyButton.performClick();
        // idle lets the apply click's posted work store the theme before the checks.
        idle();
        assertEquals("Aurora", ThemeUtil.getThemeFileName(app));
        assertEquals(THEMES_PKG_PREFIX + "Aurora", ThemeUtil.getThemePackageName(app));
    }

    @Test
    public void aFailedThemeDownloadOffersTheDownloadAgain() throws Exception {
        // Missing has a download URL on the server, and the test expects that download to fail.
        ThemeDataBeans bean = new ThemeDataBeans();
        bean.mThemeName = "Missing";
        bean.mThemePackageName = THEMES_PKG_PREFIX + "Missing";
        bean.installed = true;
        bean.dirPath = KKStoreTabHostActivity.getThemePlayPath();
        bean.downloadUrl = server.getBaseUrl() + "/themes/Missing.zip";
        Intent intent = new Intent(app, ThemePreviewActivity.class).putExtra("theme_data", bean);
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();

        preview.binding.downloadButton.performClick();
        // The button reports state 1 while downloading. After the failure it must return to 0,
        // ready to download again, with the progress bar gone.
        assertEquals(1, preview.binding.downloadButton.getState());
        waitFor(() -> preview.binding.downloadButton.getState() != 1);
        assertEquals(0, preview.binding.downloadButton.getState());
        assertEquals(View.GONE, preview.binding.progressBar.getVisibility());
    }

    @Test
    public void wallpaperCropperCropsALocalImageAndSetsIt() throws Exception {
        // A 400 by 300 solid red PNG in the cache dir is passed to the cropper as a file Uri.
        File image = new File(app.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(image)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, WallpaperCropperActivity.class).setData(Uri.fromFile(image));
        ActivityController<WallpaperCropperActivity> controller =
                Robolectric.buildActivity(WallpaperCropperActivity.class, intent).setup();
        WallpaperCropperActivity cropper = controller.get();

        // Apply finishes the cropper only after the crop has been set, so the test waits for
        // isFinishing.
        cropper.findViewById(ViewIds.applyButton).performClick();
        waitFor(cropper::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // A 4:3 image gets the wide preset: two screens wide, scaled to the screen's height.
        assertEquals(display.ScreenInfo.height, set.getHeight());
        // The width is checked within 2 pixels, allowing for rounding when the 4:3 image is
        // scaled.
        assertEquals(2 * display.ScreenInfo.width, set.getWidth(), 2);
        // The image is solid red, so the centre pixel of whatever region was cropped must still be
        // red.
        assertEquals(Color.RED, set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
    }

    @Test
    public void tappingAnOnlineWallpaperSetsItAndTheCropperReturns() throws Exception {
        Intent config = new Intent(app, WpaperConfigService.class)
                .setAction("com.kk.launcher.ACTION_GET_THEME_CONFIG").putExtra("extra_wallpaper_version", 0);
        // The wallpaper config is fetched first, so the wallpaper grid has entries to show.
        handle(Robolectric.setupService(WpaperConfigService.class), config);
        KKStoreTabHostActivity store = openStore().get();
        // Checking tabHome switches the store to the page holding WallpaperOnLineView; idle lets
        // the switch complete.
        store.tabGroup.check(ViewIds.tabHome);
        idle();
        WallpaperOnLineView online = TemplateWidgets.find(store.getWindow().getDecorView(), WallpaperOnLineView.class);
        RecyclerView grid = (RecyclerView) online.getChildAt(0);
        // Position 0 is bound directly into a new holder created with view type 0, without laying
        // out the grid.
        RecyclerView.ViewHolder first = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(first, 0);

        first.itemView.performClick();
        // The cropper is built from the intent the store started, so it receives the chosen
        // wallpaper.
        Intent started = shadowOf(store).getNextStartedActivity();
        WallpaperCropperActivity cropper = Robolectric.buildActivity(WallpaperCropperActivity.class, started).setup().get();
        // The cropper shows its progress view while the remote image loads; apply is clicked only
        // after it hides.
        waitFor(() -> cropper.findViewById(ViewIds.progressView).getVisibility() != View.VISIBLE);
        cropper.findViewById(ViewIds.applyButton).performClick();
        waitFor(cropper::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void wallpaperConfigServiceSavesTheConfigAndBroadcasts() throws Exception {
        Intent intent = new Intent(app, WpaperConfigService.class)
                .setAction("com.kk.launcher.ACTION_GET_THEME_CONFIG").putExtra("extra_wallpaper_version", 0);
        handle(Robolectric.setupService(WpaperConfigService.class), intent);

        // The service must request the wallpaper config, broadcast, store version 2, and save the
        // first wallpaper's portrait URL as an absolute server URL.
        assertTrue(server.requests.contains("/wallpaper_cfg.txt"));
        assertTrue(broadcastSent("WALLPAPER_ONLINE_ACTION"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_wallpaper_version", 0));
        assertEquals(server.getBaseUrl() + "/wallpapers/Lake.jpg", WallpaperConfigUtil.loadWallpapers().get(0).portUrl);

        // A fresh WallpaperOnLineView in a bare Activity must list the two wallpapers from the
        // saved config.
        WallpaperOnLineView online = new WallpaperOnLineView(Robolectric.buildActivity(Activity.class).setup().get());
        online.onCreate(null);
        assertEquals(2, online.getWallpapers().size());
    }

    @Test
    public void legacyThemeScreenOpensOnInstalledAndItsOnlineTabListsTheServersThemes() throws Exception {
        fetchThemeConfig();
        // The older theme screen opens on page 1. Clicking tab 0 moves it to the online page,
        // which must list the server's themes.
        ThemeTabActivity screen = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        idle();
        ViewPager pager = screen.findViewById(R.id.viewpage);
        assertEquals(1, pager.getCurrentItem());

        ((ThemeTab) screen.findViewById(R.id.indicator_layout)).getTabView(0).performClick();
        idle();

        assertEquals(0, pager.getCurrentItem());
        ThemeOnlineView online = TemplateWidgets.find(screen.getWindow().getDecorView(), ThemeOnlineView.class);
        assertEquals(List.of("Aurora", "Dusk", "Meadow"),
                sorted(titles(online.findViewById(ViewIds.theme_recycler_view))));
    }

    @Test
    public void legacyWallpaperScreenAsksTheConfigServiceWithTheActionItAccepts() throws Exception {
        // Starting the older wallpaper screen starts the config service. Its intent is handed to
        // the service unchanged, so the broadcast shows the service accepts that action.
        Robolectric.buildActivity(WallpaperTabActivity.class).setup();
        Intent request = shadowOf(app).getNextStartedService();

        handle(Robolectric.setupService(WpaperConfigService.class), request);

        assertTrue(broadcastSent("WALLPAPER_ONLINE_ACTION"));
    }

    // --- helpers

    private void fetchThemeConfig() throws Exception {
        // Version 0 in the intent is the starting version the first test checks against the stored
        // 3.
        Intent intent = new Intent(app, ThemeConfigService.class)
                .setAction("com.nu.launcher.ACTION_GET_THEME_CONFIG").putExtra("extra_theme_version", 0);
        handle(Robolectric.setupService(ThemeConfigService.class), intent);
    }

    /**
     * onHandleIntent is protected, so it is invoked by reflection on the test thread and the work
     * is done when handle returns. getDeclaredMethod only finds the method if the service's own
     * class declares it.
     */
    private static void handle(IntentService service, Intent intent) throws Exception {
        Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /** Opens the store from the theme settings' theme row, on its Themes tab, and waits for its pages. */
    private ActivityController<MyStoreTabHostActivity> openStore() {
        // The settings activity is set up with an empty saved state, and ThemePreferences is
        // committed with commitNow. The fragment is then attached, so findPreference works on the
        // next line.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup(new Bundle()).get();
        ThemePreferences theme = new ThemePreferences();
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, theme).commitNow();
        // The theme row starts the store, and the store is built from the intent it started.
        theme.findPreference("pref_icon_theme").performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        ActivityController<MyStoreTabHostActivity> controller =
                Robolectric.buildActivity(MyStoreTabHostActivity.class, started).setup();
        // The Themes tab is checked explicitly, and idle lets its pages be created before the
        // controller is returned.
        controller.get().tabGroup.check(ViewIds.tabTheme);
        idle();
        return controller;
    }

    private static ThemeInstalledView installedTab(KKStoreTabHostActivity store) {
        return TemplateWidgets.find(store.getWindow().getDecorView(), ThemeInstalledView.class);
    }

    /**
     * The online list is asserted to exist, so a missing tab fails here with a clear assertion.
     */
    private RecyclerView onlineList(KKStoreTabHostActivity activity) {
        ThemeOnlineView online = TemplateWidgets.find(activity.getWindow().getDecorView(), ThemeOnlineView.class);
        assertNotNull(online);
        return online.findViewById(ViewIds.theme_recycler_view);
    }

    /**
     * Iterates over a copy of displayedThemes, so a list changed by background loading while
     * waitFor polls is not walked directly.
     */
    private static List<String> names(ThemeInstalledView view) {
        List<String> names = new ArrayList<>();
        for (ThemeItem item : new ArrayList<>(view.displayedThemes)) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * Each call creates a new holder with view type 0 and binds position into it, bypassing layout
     * and recycling.
     */
    private static ThemeAdapter.ThemeViewHolder bind(RecyclerView list, int position) {
        ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
        ThemeAdapter.ThemeViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Every adapter position is bound once to read its title, so the list follows adapter order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(bind(list, i).title.getText().toString());
        }
        return titles;
    }

    /**
     * Sorts in place in natural order (null comparator) and returns the same list.
     */
    private static List<String> sorted(List<String> list) {
        list.sort(null);
        return list;
    }

    /** Puts a theme of the stand-in's data, zip and unpacked folder, into the theme folder. */
    private static File installThemeFiles(String name) throws Exception {
        File dir = new File(KKStoreTabHostActivity.getThemePlayPath());
        File folder = new File(dir, name);
        // mkdirs returns false when the folder already exists, so isDirectory lets an existing
        // folder pass.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File zip = new File(dir, name + ".zip");
        // Files.copy without REPLACE_EXISTING throws if the zip is already there, so each theme
        // can be installed once per test.
        Files.copy(new File("stubs/store-data/themes/" + name + ".zip").toPath(), zip.toPath());
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each zip entry is written straight under the folder by its entry name.
                Files.copy(in, new File(folder, entry.getName()).toPath());
            }
        }
        return zip;
    }

    /** The platform settings app, which the default theme's icon map names "settings". */
    private void installSettingsApp() {
        // The package, its activity and a MAIN/LAUNCHER filter are all registered, so the package
        // manager reports the settings app as launchable.
        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.Settings");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = component.getPackageName();
        appInfo.nonLocalizedLabel = "Settings";
        appInfo.enabled = true;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = "Settings";
        activity.applicationInfo = appInfo;
        activity.enabled = true;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Scans a copy of the preview's theme list for the entry whose component belongs to the
     * settings package; null until it is loaded.
     */
    private static ThemeInfo settingsItem() {
        for (ThemeInfo info : new ArrayList<>(ThemePreviewActivity.Companion.getThemes())) {
            if (info.componentName != null && "com.android.settings".equals(info.componentName.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    private boolean broadcastSent(String action) {
        return lastBroadcast(action) != null;
    }

    /**
     * Walks every broadcast the application sent and keeps the last one with this action, or null
     * if none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private static void assertSameColor(int expected, int actual) {
        // Alpha is ignored and the three channel differences are summed. For example, 0xff3366cc
        // against 0xff3a60c8 gives 7 + 6 + 4 = 17, which is under 24 and passes.
        int diff = Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), diff < 24);
    }

    /** The store's last showing dialog; the 3D page's loading dialog may show over the store. */
    private static AlertDialog latestAlert() {
        // Only dialogs still showing count, and the last one shown wins; the result is null when
        // none is showing.
        AlertDialog last = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                last = (AlertDialog) dialog;
            }
        }
        return last;
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds; downloads and decoding run on real threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, with a 15-second deadline and 20 ms sleeps so
        // background threads can progress. If the deadline passes, an AssertionError is thrown.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(20);
        }
    }
}
