/*
 * Shows the themes this app knows about as a grid in a tab, and lets the user apply or uninstall
 * one. On create it binds the recycler and registers a broadcast receiver. It lets subclasses
 * prefill installedThemes, then parses the theme config on a background task and posts the merged
 * list back to the view's thread. displayedThemes holds installedThemes followed by the parsed
 * themes, and positionByPackage maps each parsed package to its index there. Applying a theme
 * updates applyPackage and the applied flags, broadcasts ACTION_APPLY_THEME, saves the choice and
 * sets a wallpaper behind a progress dialog.
 */
package com.welrovan.lib.theme;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.welrovan.lib.theme.config.ThemeConfigService;
import com.welrovan.theme.store.ThemePreviewActivity;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ObserverCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.ui.theme.DialogTheme;
import app.ui.theme.DimenRes;
import res.IntegerIds;
import app.ui.theme.LayoutIds;
import app.ui.theme.StringIds;
import app.ui.theme.ViewIds;

import iconpack.BitmapLoader;
import iconpack.FileUtils2;
import iconpack.LocaleUtils;
import iconpack.WallpaperUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import model.ThemeItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Container view that shows the list of themes currently installed on the
 * device. Built on top of {@link ThemeRecyclerView}.
 */
public class ThemeInstalledView extends TabView
        implements ThemeAdapter.OnThemeClickListener {

    /**
     * Replaced on every setupRecycler call; the previous adapter's caches are cleared first.
     */
    public ThemeAdapter adapter;
    /**
     * List handed to the adapter, so adapter positions index into it. Order is installedThemes
     * first, then parsed themes sorted by folder time.
     */
    public final List<ThemeItem> displayedThemes = new ArrayList<>();
    /**
     * Filled only through the onThemesLoaded hook; it is always placed at the head of
     * displayedThemes.
     */
    public final List<ThemeItem> installedThemes = new ArrayList<>();
    /**
     * Package name to index in displayedThemes. It is written by parseThemes on the background
     * task and read in applyTheme, both synchronized on this map. Entries are overwritten but
     * never removed.
     */
    public final HashMap<String, Integer> positionByPackage = new HashMap<>();
    /**
     * Action this view's receiver listens for. ACTION_REFRESH copies the same string at class
     * load; both fields are non-final, so reassigning one does not change the other.
     */
    public static String installedAction = "action_installed_theme";
    public static String ACTION_REFRESH = installedAction;
    public ThemeRecyclerView recyclerView;
    /**
     * Package of the theme currently marked applied. It is set by setApply, which falls back to
     * this app's package on null, and by applyTheme.
     */
    private String applyPackage;
    /**
     * Item whose applied flag is set; applyTheme clears its flag before marking another item.
     */
    private ThemeItem appliedTheme;
    /**
     * A new dialog is created on each showProgress call; isApplyingTheme and hideProgress read
     * this latest one.
     */
    private ProgressDialog progressDialog;

    public String getFilterOnlineTheme() {
        return filterOnlineTheme;
    }

    /**
     * Launcher tag for special items. Parsed themes with this tag are marked prime, stay in the
     * main theme directory and get their own click route.
     */
    private String filterOnlineTheme;

    private boolean loaded = true;


    public ThemeInstalledView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and reads the default package, but the recycler is only found later in
     * onCreate.
     */
    public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        // attachToRoot is true, so the layout's children become children of this view, which lets
        // bindViews find the recycler with findViewById.
        android.view.LayoutInflater.from(context).inflate(LayoutIds.theme_installed_view, this, true);
        initDefaultPackage();
    }

    public void initDefaultPackage() {
        // Read once at construction; hasCustomTheme compares applyPackage against this value.
        defaultPackage = KKStoreTabHostActivity.getDefaultThemePackage(context);
    }

    /**
     * Needs recyclerView, so it must run after bindViews. The adapter gets the displayedThemes
     * list, the installed source, this view as click listener, and the applied package as its
     * selection.
     */
    public void setupRecycler() {
        if (adapter != null) {
            adapter.clearCaches();
        }
        adapter = getAdapter();
        recyclerView.setThemeRecyclerAdapter(adapter);
        adapter.setSource(ThemeAdapter.ThemeSource.INSTALLED);
        adapter.setThemes(displayedThemes);
        adapter.setOnThemeClickListener(this);
        adapter.setSelectedTheme(applyPackage);

        // Column count comes from an integer resource, so it can differ per configuration; the
        // spacing of 12 is passed as is.
        int cols = context.getResources().getInteger(IntegerIds.app_grid_cols);
        recyclerView.setSpanCount(cols);
        recyclerView.setItemSpacing(12);
    }

    /**
     * Hook for subclasses to fill in the themes shown ahead of the parsed ones.
     */
    public void onThemesLoaded(List<ThemeItem> themes) {

    }

    /**
     * Hands refreshThemes to AsynHttpRequest.execute; refreshThemes posts its result back with
     * View.post.
     */
    private void loadThemesAsync() {
        AsynHttpRequest.execute(this::refreshThemes);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.theme_installed_recycler);
    }

    String pendingTag = null;

    /**
     * Decodes the file, scales it to the screen size, saves the scaled bitmap and sets the
     * wallpaper size. It runs inside loadWallpaper's task.
     */
    private void setWallpaperFromPath(String path) {
        Bitmap original = BitmapLoader.decodeFileSafely(path);
        PointF screenSize = WallpaperUtils.getScreenSize(getResources(), (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Bitmap scaled = WallpaperUtils.scaleBitmap(original, screenSize, null);
        WallpaperUtils.saveWallpaperBitmap(context, scaled, screenSize);
        WallpaperUtils.setWallpaperSize(context, screenSize);
    }

    /**
     * Rebuilds displayedThemes as installed plus parsed. For example, 2 installed and 3 parsed
     * give 5 items, with the parsed ones at indices 2 to 4, matching the offsets parseThemes
     * stored.
     */
    private void updateList(ArrayList list) {
        displayedThemes.clear();
        displayedThemes.addAll(installedThemes);
        displayedThemes.addAll(list);
        refreshAdapter();
    }

    /**
     * Parsing happens on the calling task; the list mutation is posted so it runs on the view's
     * thread, where the adapter reads the list.
     */
    private void refreshThemes() {
        ArrayList installed = parseThemes();
        synchronized (displayedThemes) {
            post(() -> this.updateList(installed));
        }
    }

    /**
     * 默认主题包名
     */
    private String defaultPackage;

    /**
     * Dialog callback shape; the dialog and button arguments are not used.
     */
    private void applyAt(int position, DialogInterface dialog, int which) {
        applyTheme(position);
    }

    /**
     * If the theme being removed is the applied one, applyTheme(1) runs first; applyTheme clamps
     * that index when the list is shorter. A package with a launch intent is an installed app, so
     * it is launched instead of deleted.
     */
    private void uninstallTheme(String selectedPackage, int position, DialogInterface dialog, int which) {
        if (TextUtils.equals(applyPackage, selectedPackage)) {
            applyTheme(1);
        }
        String targetPackageName;
        Intent pkgIntent = context.getPackageManager().getLaunchIntentForPackage(selectedPackage);
        if (pkgIntent != null) {
            LocaleUtils.launchApp(context, selectedPackage);
            return;
        } else {
            targetPackageName = displayedThemes.get(position).packageName;
            // Package names of 22 characters or fewer are left alone. Longer ones keep the text
            // after the first 19 characters as the file id; a 25-character name gives a
            // 6-character id.
            if (targetPackageName.length() > 22) {
                String packageId = targetPackageName.substring(19);
                File themeDir = new File(displayedThemes.get(position).directory + packageId);
                File themeZip = new File(displayedThemes.get(position).directory + packageId + ".zip");
                // The files are deleted and the broadcast sent only when the folder or the zip
                // exists.
                if (themeDir.exists() || themeZip.exists()) {
                    FileUtils2.deleteRecursively(themeDir.getPath());
                    FileUtils2.deleteRecursively(themeZip.getPath());
                    // Reloads this list and tells the online tab the theme is gone, so it lists it
                    // again; the broadcast is limited to this app's package.
                    onVisibilityChanged(false);
                    Intent actionIntent = new Intent();
                    actionIntent.setAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
                    actionIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(actionIntent);
                }
            }
        }
    }

    /**
     * Menu items are plain labels, so the clicked entry is matched against the localized apply and
     * uninstall strings, ignoring case. Uninstall first asks for confirmation, and the OK button
     * runs uninstallTheme.
     */
    private void onMenuItemClick(String[] menuItems, int position, String selectedPackage, DialogInterface dialog, int which) {
        if (menuItems[which].equalsIgnoreCase(context.getString(StringIds.theme_apply))) {
            applyTheme(position);
        } else if (menuItems[which].equalsIgnoreCase(context.getString(StringIds.theme_uninstall))) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, DialogTheme.menu_dialog);
            builder.setMessage(StringIds.theme_uninstall_confirm)
                    .setPositiveButton(android.R.string.ok, (d, w) -> uninstallTheme(selectedPackage, position, d, w))
                    .setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Same rebuild as updateList, reached through reloadInstalled and loadOnline.
     */
    private void updateOnlineList(ArrayList list) {
        displayedThemes.clear();
        displayedThemes.addAll(installedThemes);
        displayedThemes.addAll(list);
        refreshAdapter();
    }

    /**
     * The parse result always replaces the list, even when it is empty.
     */
    private void loadOnline() {
        ArrayList installed = parseThemes();
        if (installed != null) {
            synchronized (displayedThemes) {
                post(() -> this.updateOnlineList(installed));
            }
        }
    }

    /**
     * Runs on every visibility change and on each broadcast the receiver gets, re-parsing the
     * config in the background.
     */
    public void reloadInstalled() {
        AsynHttpRequest.execute(this::loadOnline);

    }

    /**
     * Reads config 1 and turns escaped "\/" into "/" before parsing. A read or parse failure is
     * printed and yields an empty list. The theme array is taken from "data", or from "themes"
     * when "data" is absent.
     */
    private ArrayList parseThemes() {
        ArrayList themes = new ArrayList();
        JSONObject json = null;
        try {
            String configData = ThemeConfigService.readConfigFile(1);
            configData = configData.replace("\\/", "/");
            json = new JSONObject(configData);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (json != null) {
            try {
                JSONArray list = json.optJSONArray("data");
                if (list == null) {
                    list = json.optJSONArray("themes");
                }
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // If one entry throws, the outer catch ends the loop. Items added before
                        // it are kept and still sorted and indexed below.
                        JSONObject item = list.optJSONObject(i);
                        ThemeItem themeItem = new ThemeItem();
                        themeItem.packageName = item.optString("package_name");
                        // The display name comes from the Chinese or English field depending on
                        // the current locale.
                        themeItem.name = item.optString(LocaleUtils.isChinese() ? "theme_name_cn" : "theme_name_en");
                        themeItem.directory = KKStoreTabHostActivity.getThemeDirectory();
                        themeItem.previewUrl = item.optString("theme_preview");
                        JSONArray previewArray = item.optJSONArray("theme_preview_list");
                        if (previewArray != null) {
                            // Empty preview URLs are skipped; only non-empty strings are added to
                            // previewUrls.
                            for (int k = 0; k < previewArray.length(); k++) {
                                String previewUrl = previewArray.getString(k);
                                if (!TextUtils.isEmpty(previewUrl)) {
                                    themeItem.previewUrls.add(previewUrl);
                                }
                            }
                        }
                        themeItem.newHotTag = item.optInt("new_hot_tag");
                        themeItem.apkUrl = item.optString("apk_url");
                        themeItem.launcherTag = item.optString("launcher_tag");
                        // An item is prime when prime_tag is above zero, or when its launcher tag
                        // equals filterOnlineTheme.
                        themeItem.prime = item.optInt("prime_tag") > 0;
                        if (TextUtils.equals(themeItem.launcherTag, filterOnlineTheme)) {
                            themeItem.prime = true;
                        }
                        themeItem.online = true;
                        // markApplied also records this item as appliedTheme when its package
                        // matches applyPackage.
                        themeItem.applied = markApplied(themeItem.packageName, themeItem);
                        // Uses the same 19-character cut as uninstallTheme and applyTheme to get
                        // the folder name inside a theme directory.
                        String pkgId = themeItem.packageName.substring(19);
                        File themeDir = new File(themeItem.directory + pkgId);
                        // Items with the filter tag keep the main directory and are added whether
                        // or not their folder exists. Their time is set only when the folder
                        // exists, and onThemeClick treats time 0 on such items as not downloaded.
                        if (!TextUtils.isEmpty(filterOnlineTheme) &&
                                TextUtils.equals(filterOnlineTheme, themeItem.launcherTag)) {
                            themeItem.directory = KKStoreTabHostActivity.getThemeDirectory();
                            if (themeDir.exists()) {
                                themeItem.time = themeDir.lastModified();
                            }
                        } else {
                            // Other items are looked up in the main, compat and compat2
                            // directories in that order. directory is changed to wherever the
                            // folder is found, and time is set from it.
                            if (themeDir.exists()) {
                                themeItem.time = themeDir.lastModified();
                            } else {
                                File themeDir2 = new File(KKStoreTabHostActivity.getThemeCompatDirectory(), pkgId);
                                if (themeDir2.exists()) {
                                    themeItem.directory = KKStoreTabHostActivity.getThemeCompatDirectory();
                                    themeItem.time = themeDir2.lastModified();
                                } else {
                                    File themeDir3 = new File(KKStoreTabHostActivity.getThemeCompat2Directory(), pkgId);
                                    if (themeDir3.exists()) {
                                        themeItem.directory = KKStoreTabHostActivity.getThemeCompat2Directory();
                                        themeItem.time = themeDir3.lastModified();
                                    } else {
                                        // Last fallback is a .Theme folder on external storage.
                                        // The item is added only if its folder exists there, and
                                        // continue skips the add below. So an untagged theme with
                                        // no folder anywhere is dropped, and any exception here
                                        // drops it too.
                                        try {
                                            themeItem.directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Theme/";
                                            themeDir = new File(themeItem.directory + pkgId);
                                            if (themeDir.exists()) {
                                                themeItem.time = themeDir.lastModified();
                                                themes.add(themeItem);
                                            }
                                            continue;
                                        } catch (Exception ignored2) {
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        themes.add(themeItem);
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        // Sorts oldest folder first, then records each package's final index offset by
        // installedThemes.size(). With 2 installed themes, the third sorted item maps to 4.
        if (!CollectionUtils.isEmpty(themes)) {
            Collections.sort(themes, (t1, t2) -> compareByTime((ThemeItem) t1, (ThemeItem) t2));
            synchronized (positionByPackage) {
                for (int i = 0; i < themes.size(); i++) {
                    positionByPackage.put(((ThemeItem) themes.get(i)).packageName, installedThemes.size() + i);
                }
            }
        }
        return themes;
    }

    /**
     * Orders items by ascending time; equal times return 0, and Collections.sort is stable, so
     * ties keep config order.
     */
    private static int compareByTime(ThemeItem t1, ThemeItem t2) {
        if (t1.time > t2.time) {
            return 1;
        }
        if (t1.time == t2.time) {
            return 0;
        }
        return -1;
    }

    /**
     * Saves file name, package and name. The online path passes the package-derived id, and the
     * package path passes an empty file name.
     */
    private void saveThemeSettings(ThemeItem theme, String themeFileName) {
        KKStoreTabHostActivity.setThemeFileName(context, themeFileName);
        KKStoreTabHostActivity.setThemePackageName(context, theme.packageName);
        KKStoreTabHostActivity.setThemeName(context, theme.name);
    }

    /**
     * If show throws, the error is printed and the dialog is not showing, so isApplyingTheme
     * reports false.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(StringIds.msg_data_progress));
        try {
            progressDialog.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * This app's own package only gets "apply". A package found in installedThemes gets a confirm
     * dialog instead of the menu and returns early. All other themes get apply and uninstall.
     */
    private void showThemeMenu(int position) {
        String selectedPackage = (displayedThemes.get(position)).packageName;
        List<String> menuItems = new ArrayList();
        menuItems.add(context.getString(StringIds.theme_apply));
        if (!TextUtils.equals(context.getPackageName(), selectedPackage)) {
            if (CollectionUtils.isNotEmpty(installedThemes)) {
                for (int i = 0; i < installedThemes.size(); i++) {
                    if (TextUtils.equals(((ThemeItem) (installedThemes.get(i))).packageName, selectedPackage)) {
                        new MaterialAlertDialogBuilder(context, DialogTheme.alert_dialog)
                                .setTitle(StringIds.theme_apply)
                                .setMessage(StringIds.theme_apply_message)
                                .setPositiveButton(StringIds.theme_apply, (d, w) -> applyAt(position, d, w))
                                .setNegativeButton(StringIds.bak, null)
                                .show();
                        return;
                    }
                }
            }
            menuItems.add(context.getString(StringIds.theme_uninstall));
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, DialogTheme.menu_dialog);
        // setItems needs an array, and the click handler looks the label up in this same array by
        // index.
        String[] items = new String[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            items[i] = menuItems.get(i);
        }
        builder.setItems(items, (d, w) -> onMenuItemClick(items, position, selectedPackage, d, w));
        AlertDialog dialog = builder.show();
        View listView = dialog.getListView();
        if (listView != null) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (params != null) {
                // The popup_small width is set on the list and on the window; the window height -2
                // is WRAP_CONTENT.
                params.width = (int) getResources().getDimension(DimenRes.popup_small);
            }
        }
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) getResources().getDimension(DimenRes.popup_small), -2);
        }
    }

    /** True while a theme is being applied (its progress dialog shows). */
    public boolean isApplyingTheme() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Besides dismissing, it refreshes the adapter so changed applied flags are redrawn. Dismiss
     * errors are ignored.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        refreshAdapter();
    }

    /**
     * Sets the wallpaper on a background task. The callback posts hideProgress to the view's
     * thread whatever errorMsg and resultCode hold.
     */
    public void loadWallpaper(String path) {
        AsynHttpRequest.execute(() -> setWallpaperFromPath(path), new ObserverCallBack() {
            private void dismiss() {
                hideProgress();
            }

            @Override
            public void onResult(String errorMsg, int resultCode) {
                post(this::dismiss);
            }
        });
    }

    /**
     * Set while the package wallpaper run reschedules itself; loadPackageWallpaper returns false
     * while it is true.
     */
    private boolean wallpaperBusy = false;

    /**
     * @description: 包名与当前应用的主题相同时，记录该主题为已应用
     * @param selectedPackage 主题包名
     * @param theme 主题对象
     * @return: boolean
     */
    public boolean markApplied(String selectedPackage, ThemeItem theme) {
        // TextUtils.equals treats two nulls as equal, so a null package matches a null
        // applyPackage.
        if (TextUtils.equals(selectedPackage, applyPackage)) {
            appliedTheme = theme;
            return true;
        }
        return false;
    }

    /**
     * Opens the other package's resources and reads its string "theme_wallpaper", whose value
     * names a drawable in that package. That drawable becomes the wallpaper. Returns false when
     * either resource is missing, when wallpaperBusy is set, or on any exception, such as an
     * unknown package.
     */
    protected boolean loadPackageWallpaper(String pkg) {
        try {
            Context packageContext = context.createPackageContext(pkg, 2);
            Resources resources = packageContext.getResources();
            int wallpaperId = resources.getIdentifier("theme_wallpaper", "string", pkg);
            if (wallpaperId > 0) {
                int drawableId = resources.getIdentifier(resources.getString(wallpaperId), "drawable", pkg);
                if (drawableId > 0 && !wallpaperBusy) {
                    WallpaperUtils.setWallpaperResource(getContext().getApplicationContext(), resources, drawableId);
                    return true;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing before setupRecycler creates the adapter; otherwise it passes the list and the
     * applied package again.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setThemes(displayedThemes);
            adapter.setSelectedTheme(applyPackage);
        }
    }

    @Override
    public void onThemeClick(int position, ThemeItem theme) {
        String launcherTag = theme.launcherTag;
        if (theme.online && !TextUtils.isEmpty(filterOnlineTheme) &&
                TextUtils.equals(filterOnlineTheme, launcherTag) && theme.time == 0) {
            // The preview or download step only runs when showPrimeIfLocked returns false.
            if (!KKStoreTabHostActivity.showPrimeIfLocked((android.app.Activity) context, theme.prime)) {
                if (KKStoreTabHostActivity.reloadRequired) {
                    ThemePreviewActivity.Companion.open(getContext(), theme);
                } else {
                    ThemeOnlineView.showDownloadConfirm((android.app.Activity) context, theme.apkUrl, theme.directory);
                }
            }
            return;
        }
        if (KKStoreTabHostActivity.reloadRequired && (theme.online || TextUtils.equals(theme.launcherTag, filterOnlineTheme))) {
            ThemePreviewActivity.Companion.open(getContext(), theme);
            return;
        }
        // Otherwise show the apply/uninstall menu.
        showThemeMenu(position);
    }

    /**
     * On either registered action, reads the stored theme package, marks it as applied and reloads
     * the list through onVisibilityChanged.
     */
    public BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setApply(KKStoreTabHostActivity.getThemePackageName(context));
            onVisibilityChanged(false);
        }
    };

    /**
     * bindViews must come before setupRecycler, which uses recyclerView. The hook fills
     * installedThemes before the parse result is merged, and refreshAdapter skips updates while
     * the adapter is still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        registerThemeReceiver();

        onThemesLoaded(installedThemes);
        loadThemesAsync();
        setupRecycler();
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            context.unregisterReceiver(themeReceiver);
        } catch (Exception ignored) {
        }
        receiverStopped = true;
    }

    private boolean receiverStopped = false;

    @Override
    public void onStart() {
        super.onStart();
        if (receiverStopped) {
            receiverStopped = false;
            registerThemeReceiver();
        }
    }

    /**
     * Registered as not exported, so only broadcasts from this app arrive; this view's own apply
     * and uninstall broadcasts set the app package.
     */
    private void registerThemeReceiver() {
        IntentFilter filter = new IntentFilter(installedAction);
        // A theme applied elsewhere (the online tab, the preview) becomes the one this tab marks.
        filter.addAction("ACTION_APPLY_THEME");
        try {
            androidx.core.content.ContextCompat.registerReceiver(context, themeReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Override point for subclasses; setupRecycler calls it to build a new adapter each time.
     */
    public ThemeAdapter getAdapter() {
        return new ThemeAdapter(context);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        reloadInstalled();
    }

    @Override
    public void setApply(String packageName) {
        applyPackage = packageName;
        if (packageName == null) {
            applyPackage = context.getPackageName();
        }
        super.setApply(packageName);
    }

    /**
     * Only stored; it takes effect on the next parse and click.
     */
    public void setFilterOnlineTheme(String launcherTag) {
        this.filterOnlineTheme = launcherTag;
    }

    /**
     * 是否应用了自定义主题
     */
    public boolean hasCustomTheme() {
        // True when applyPackage differs from the package read at construction.
        return !defaultPackage.equals(applyPackage);
    }

    /**
     * Positions at or beyond the end are clamped to the last index; with 3 items, position 5
     * becomes 2. An item already applied returns at once, before the progress dialog is shown.
     */
    public void applyTheme(int position) {
        if (position >= displayedThemes.size()) {
            position = displayedThemes.size() - 1;
        }

        ThemeItem theme = displayedThemes.get(position);
        if (theme.applied) {
            return;
        }
        if (appliedTheme != null) {
            appliedTheme.applied = false;
        }
        appliedTheme = theme;
        showProgress();
        if (theme.online) {
            // Online path: clears the flag on the item holding the old applyPackage, marks the new
            // one, broadcasts the file id, package and name, and saves them.
            for (int i = 0; i < displayedThemes.size(); i++) {
                if (TextUtils.equals(applyPackage, ((ThemeItem) displayedThemes.get(i)).packageName)) {
                    ((ThemeItem) displayedThemes.get(i)).applied = false;
                    break;
                }
            }
            // online theme
            String themePkg = theme.packageName;
            applyPackage = themePkg;
            theme.applied = true;
            String themeFileName = themePkg.substring(19);
            Intent broadcastIntent = new Intent("ACTION_APPLY_THEME");
            broadcastIntent.putExtra("EXTRA_THEME_FILE_NAME", themeFileName);
            broadcastIntent.putExtra("EXTRA_THEME_PKG", themePkg);
            broadcastIntent.putExtra("EXTRA_THEME_NAME", theme.name);
            broadcastIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadcastIntent);
            saveThemeSettings(theme, themeFileName);
            // Wallpaper search order is png then jpg under the name with spaces removed, then png
            // then jpg under the raw name, then jpg under external .Theme. For "Blue Sky", the
            // first check is directory + "BlueSky/wallpaper.png". If nothing is found, the
            // progress dialog is hidden at once.
            String folderName = theme.name.replace(" ", "").trim();
            String wallpaperPath = theme.directory + folderName + "/wallpaper.jpg";
            String pngPath = wallpaperPath.replace(".jpg", ".png");
            if (FileUtils2.fileExists(pngPath)) {
                loadWallpaper(pngPath);
            } else if (FileUtils2.fileExists(wallpaperPath)) {
                loadWallpaper(wallpaperPath);
            } else {
                wallpaperPath = theme.directory + theme.name + "/wallpaper.jpg";
                pngPath = wallpaperPath.replace(".jpg", ".png");
                if (FileUtils2.fileExists(pngPath)) {
                    loadWallpaper(pngPath);
                } else {
                    if (FileUtils2.fileExists(wallpaperPath)) {
                        loadWallpaper(wallpaperPath);
                    } else {
                        try {
                            wallpaperPath = Environment.getExternalStorageDirectory() + "/.Theme/" + folderName + "/wallpaper.jpg";
                            if (FileUtils2.fileExists(wallpaperPath)) {
                                loadWallpaper(wallpaperPath);
                            } else {
                                hideProgress();
                            }
                        } catch (Exception ignored) {
                            hideProgress();
                        }
                    }
                }
            }
            return;
        }

        // Package path runs after 100 ms. If a package wallpaper is set, wallpaperBusy is raised
        // and the runnable reschedules itself in 500 ms. On that run loadPackageWallpaper returns
        // false, so the flag is cleared and the code continues.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadPackageWallpaper(theme.packageName)) {
                    wallpaperBusy = true;
                    postDelayed(this, 500);
                    return;
                }
                wallpaperBusy = false;
                // The apply broadcast and settings are sent only when the package actually
                // changes. The receiver then reads the saved package back through setApply.
                try {
                    if (applyPackage != null) {
                        if (!applyPackage.equals(theme.packageName)) {
                            Intent intent = new Intent("ACTION_APPLY_THEME");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("EXTRA_THEME_PKG", theme.packageName);
                            intent.putExtra("EXTRA_THEME_NAME", theme.name);
                            context.sendBroadcast(intent);
                            saveThemeSettings(theme, "");
                        }
                        // The old item's index comes from positionByPackage, defaulting to 1. If
                        // that index is in range, that item is cleared; otherwise a linear search
                        // clears the first item with the old package.
                        int previousIndex = 1;
                        synchronized (positionByPackage) {
                            if (positionByPackage.get(applyPackage) != null) {
                                previousIndex = positionByPackage.get(applyPackage);
                            }
                        }
                        if (displayedThemes.size() > previousIndex) {
                            ((ThemeItem) displayedThemes.get(previousIndex)).applied = false;
                        } else {
                            for (int j = 0; j < displayedThemes.size(); j++) {
                                if (TextUtils.equals(applyPackage, ((ThemeItem) displayedThemes.get(j)).packageName)) {
                                    ((ThemeItem) displayedThemes.get(j)).applied = false;
                                    break;
                                }
                            }
                        }
                        applyPackage = theme.packageName;
                        theme.applied = true;
                    }
                } catch (Exception ignored) {
                }
                // Runs even after an exception, dismissing the dialog and refreshing the adapter.
                hideProgress();
            }
        }, 100);
    }
}
