/*
 * Shows the online theme catalogue as a grid and walks a chosen theme from download to being
 * applied. onStart rebuilds the list from the cached theme config, skipping themes already on
 * disk, then gives a fresh ThemeAdapter to the ThemeRecyclerView and registers a receiver. A tap
 * either opens a preview or asks to download the theme, remembering it in pendingTheme. A later
 * download broadcast then offers to apply that theme, which sends an apply broadcast, stores the
 * choice and sets a wallpaper found on disk. onCreate must run before onStart so that the recycler
 * view is found, and onStop undoes the registration that onStart made.
 */
package com.welrovan.lib.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.welrovan.lib.theme.config.ThemeConfigService;
import com.welrovan.theme.store.ThemePreviewActivity;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.ObserverCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.ui.theme.DialogTheme;
import app.ui.theme.DimenRes;
import ui.IntegerRes;
import app.ui.theme.LayoutIds;
import app.ui.theme.StringIds;
import app.ui.theme.ViewIds;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import model.ThemeItem;

import org.json.JSONArray;
import org.json.JSONObject;

import iconpack.DownloadTask;
import iconpack.FileUtils2;
import iconpack.BitmapLoader;
import iconpack.LocaleUtils;
import iconpack.ToastUtils;
import iconpack.WallpaperUtils;

import com.google.android.material.shape.MaterialShapeDrawable;

public class ThemeOnlineView extends TabView implements ThemeAdapter.OnThemeClickListener {

    /**
     * These action strings are matched by themeReceiver and by the IntentFilter built in onStart,
     * so a sender must use exactly these values.
     */
    public static String ACTION_UNINSTALLED_THEME = "action_uninstalled_theme";
    public static String ACTION_THEME_DOWNLOAD = "action_theme_download";
    /** Sent when a downloaded theme has been extracted: offers to apply it. */
    public static String refreshAction = ACTION_THEME_DOWNLOAD;
    /** Sent when the theme config or the downloaded themes changed: the lists reload. */
    public static String ACTION_REFRESH = ACTION_UNINSTALLED_THEME;
    /**
     * These static fields are copied once when the class loads, so reassigning ACTION_REFRESH
     * later does not change THEME_ACTION.
     */
    public static String THEME_ACTION = ACTION_REFRESH;
    private final Context context;
    private ThemeRecyclerView recyclerView;
    private ThemeAdapter adapter;
    /**
     * pendingThemes is scratch space that loadThemes fills and then copies into themes; themes is
     * what the adapter shows and what onThemeClick bounds-checks against.
     */
    private List pendingThemes;
    protected List themes;
    /**
     * When true, the next onStart reloads, builds the grid and registers themeReceiver, and then
     * sets it to false; onStop sets it back to true.
     */
    private boolean needsRegister = true;
    /**
     * nextIndex is not reset between reloads, so ThemeItem.position keeps increasing across
     * repeated loads.
     */
    private int nextIndex = 0;
    /**
     * pendingTheme is set when the download dialog is shown and cleared when the apply dialog is
     * dismissed; apply is only offered while it is non-null.
     */
    private ThemeItem pendingTheme;

    public ThemeOnlineView(Context context) {
        this(context, null);
    }

    public ThemeOnlineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.theme_online_view, this, true);
    }

    /**
     * Static so it can be called without a view instance; confirming starts downloadTheme with
     * currentPath as the save location, and cancelling only closes the dialog.
     */
    public static void showDownloadConfirm(Activity activity, final String url, final String currentPath) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, DialogTheme.alert_dialog_theme);
        builder.setMessage(StringIds.download_theme_message)
                .setPositiveButton(StringIds.download, (dialog, which) -> {
                    downloadTheme(activity, url, currentPath);
                    dialog.dismiss();
                })
                .setNegativeButton(StringIds.cancel, (dialog, which) -> dialog.dismiss());
        Drawable bkg = builder.getBackground();
        // Corner radius is applied only when the builder's background is a MaterialShapeDrawable. Any
        // other background is left as is.
        if (bkg instanceof MaterialShapeDrawable) {
            float radius = activity.getResources().getDimension(DimenRes.dialog_corner_radius);
            ((MaterialShapeDrawable) bkg).setCornerSize(radius);
        }
        builder.show();
    }

    /**
     * Does nothing until initGridView has created an adapter, so a reload before the first onStart
     * only updates the list.
     */
    private void refreshAdapter() {
        if (this.adapter != null) {
            adapter.setThemes(themes);
        }
    }

    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An uninstall or config change reloads the list through onVisibilityChanged(false);
            // the visible flag has no effect on the reload here.
            if (TextUtils.equals(action, ThemeOnlineView.ACTION_UNINSTALLED_THEME)) {
                onVisibilityChanged(false);
            } else if (TextUtils.equals(action, ThemeOnlineView.ACTION_THEME_DOWNLOAD) && pendingTheme != null) {
                Context hostContext = ThemeOnlineView.this.context;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(hostContext, DialogTheme.alert_dialog_theme);
                builder.setMessage(hostContext.getResources().getString(StringIds.apply_theme_message, pendingTheme.name));
                // applyTheme runs before dismiss(), and the dismiss listener clears pendingTheme,
                // so applyTheme still sees the stored theme.
                builder.setPositiveButton(StringIds.apply_theme, (dialog, which) -> {
                    applyTheme(pendingTheme);
                    dialog.dismiss();
                }).setNegativeButton(StringIds.cancel, null).setOnDismissListener(dialog -> {
                    dialog.dismiss();
                    pendingTheme = null;
                    onVisibilityChanged(false);
                });
                MaterialShapeDrawable bkg = (MaterialShapeDrawable) builder.getBackground();
                if (bkg != null) {
                    float radius = getResources().getDimension(DimenRes.dialog_corner_radius);
                    bkg.setCornerSize(radius);
                }
                builder.show();
            }
        }
    };

    /**
     * Appends the catalogue to themes, which reloadThemes must have created and cleared first; a
     * null config returns early and leaves the list empty.
     */
    private void loadThemes() {
        String localTheme;
        try {
            localTheme = ThemeConfigService.readConfigFile(1);
        } catch (Exception e) {
            localTheme = null;
            e.printStackTrace();
        }

        if (localTheme == null)
            return;

        if (pendingThemes != null) {
            pendingThemes.clear();
        } else {
            pendingThemes = new ArrayList();
        }

        try {
            JSONObject root = new JSONObject(localTheme);
            // The array is read from "data" first and from "themes" if that is missing; if both
            // are missing getJSONArray throws and the catch leaves the list empty.
            JSONArray themeArr = root.optJSONArray("data");
            if (themeArr == null) {
                themeArr = root.getJSONArray("themes");
            }

            for (int i = 0; i < themeArr.length(); ++i) {
                JSONObject theme = themeArr.getJSONObject(i);

                ThemeItem themeItem = new ThemeItem();
                themeItem.packageName = theme.optString("package_name");
                // The displayed name follows the device language: theme_name_cn on Chinese
                // locales, theme_name_en otherwise.
                themeItem.name = theme.optString(LocaleUtils.isChinese() ? "theme_name_cn" : "theme_name_en");
                themeItem.directory = KKStoreTabHostActivity.getThemeDirectory();
                themeItem.previewUrl = theme.optString("theme_preview");
                JSONArray previewList = theme.optJSONArray("theme_preview_list");
                if (previewList != null) {
                    for (int j = 0; j < previewList.length(); ++j) {
                        String str = previewList.getString(j);
                        if (!TextUtils.isEmpty(str)) {
                            themeItem.previewUrls.add(str);
                        }
                    }
                }
                themeItem.newHotTag = theme.optInt("new_hot_tag");
                themeItem.apkUrl = theme.optString("apk_url");
                // Only entries with a non-empty apk_url are listed at all, so every item added
                // here is downloadable.
                if (!TextUtils.isEmpty(themeItem.apkUrl)) {
                    themeItem.launcherTag = theme.optString("launcher_tag");
                    // A theme is prime if prime_tag is above zero or launcher_tag is "color"; for
                    // example prime_tag 0 with launcher_tag "color" still gives prime = true.
                    themeItem.prime = theme.optInt("prime_tag") > 0;
                    if (TextUtils.equals(themeItem.launcherTag, "color")) {
                        themeItem.prime = true;
                    }
                    themeItem.isDownloadable = true;

                    // Themes already present locally are not listed online
                    String pkgPath = themeItem.packageName.substring(19);
                    // The first 19 characters of the package name are removed to form the file
                    // name. A shorter package name throws, and the catch then drops the whole
                    // list, because the copy into themes happens after the loop.
                    if (new File(themeItem.directory + pkgPath).exists() ||
                            new File(KKStoreTabHostActivity.getThemeDirPath() + pkgPath).exists())
                        continue;
                    // Themes that are already downloaded are skipped as well.
                    File downloadFile = new File(KKStoreTabHostActivity.getDownloadDirPath() + pkgPath);
                    if (downloadFile.exists() || downloadFile.exists())
                        continue;
                    themeItem.position = nextIndex++;
                    pendingThemes.add(themeItem);
                }
            }
            Iterator iterator = pendingThemes.iterator();
            while (iterator.hasNext()) {
                themes.add((ThemeItem) iterator.next());
            }
            // nextInt(4) returns 0 to 3, so about one load in four shuffles the whole list,
            // including items that were added earlier.
            final int nextInt = new Random().nextInt(4);
            if (nextInt == 0) {
                Collections.shuffle(themes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only applyTheme uses the same file name rule as loadThemes; the broadcast is limited to this
     * app's own package.
     */
    private void applyTheme(ThemeItem themeItem) {
        String packageName = themeItem.packageName;
        String fileName = packageName.substring(19);
        Intent intent = new Intent("ACTION_APPLY_THEME");
        intent.putExtra("EXTRA_THEME_FILE_NAME", fileName);
        intent.putExtra("EXTRA_THEME_PKG", packageName);
        intent.putExtra("EXTRA_THEME_NAME", themeItem.name);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        saveThemeSelection(themeItem, fileName);

        // For the name "Blue Sky" the first path tried is directory + "BlueSky/wallpaper.jpg",
        // then directory + "Blue Sky/wallpaper.jpg", then the .Theme folder in external storage
        // with "BlueSky". The first file found is used.
        final String trimmedName = themeItem.name.replace(" ", "").trim();
        StringBuilder themePathBuilder = new StringBuilder();
        themePathBuilder.append(themeItem.directory);
        themePathBuilder.append(trimmedName);
        themePathBuilder.append("/wallpaper.jpg");
        String themeWallpaper = themePathBuilder.toString();
        if (FileUtils2.fileExists(themeWallpaper)) {
            applyWallpaperFile(themeWallpaper);
        } else {
            StringBuilder namedPathBuilder = new StringBuilder();
            namedPathBuilder.append(themeItem.directory);
            namedPathBuilder.append(themeItem.name);
            namedPathBuilder.append("/wallpaper.jpg");
            String namedWallpaper = namedPathBuilder.toString();
            if (FileUtils2.fileExists(namedWallpaper)) {
                applyWallpaperFile(namedWallpaper);
            } else {
                try {
                    StringBuilder externalPathBuilder = new StringBuilder();
                    externalPathBuilder.append(Environment.getExternalStorageDirectory());
                    externalPathBuilder.append("/.Theme/");
                    externalPathBuilder.append(trimmedName);
                    externalPathBuilder.append("/wallpaper.jpg");
                    String externalWallpaper = externalPathBuilder.toString();
                    if (FileUtils2.fileExists(externalWallpaper)) {
                        applyWallpaperFile(externalWallpaper);
                    } else {
                        // If none of the three wallpaper files exists, the theme is still applied
                        // and stored, and only a toast is shown.
                        ToastUtils.makeToastRes(context, StringIds.apply_theme, 1).show();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Uses the thread-pool executor so that a download is not queued behind other AsyncTasks on
     * the default serial executor.
     */
    public static void downloadTheme(Context context, final String url, final String savePath) {
        new DownloadTask(url, savePath, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Runs on each registering onStart and builds a new adapter, so the old adapter's caches are
     * cleared first.
     */
    private void initGridView() {
        if (adapter != null) {
            adapter.clearCaches();
        }

        adapter = new ThemeAdapter(context);
        recyclerView.setThemeRecyclerAdapter(adapter);
        adapter.setSource(ThemeAdapter.ThemeSource.ONLINE);

        adapter.setThemes(themes);
        adapter.setOnThemeClickListener(this);

        // The column count comes from resources, so it can differ by configuration;
        // ThemeRecyclerView only rebuilds its spacing when the value changes.
        int spanCount = context.getResources().getInteger(IntegerRes.theme_grid_columns);
        recyclerView.setSpanCount(spanCount);
        recyclerView.setItemSpacing(12);
    }

    /**
     * Reuses the existing list object, so the adapter that holds it sees the cleared contents
     * before loadThemes fills it again.
     */
    private void reloadThemes() {
        if (themes != null) {
            themes.clear();
        } else {
            themes = new ArrayList();
        }
        loadThemes();
    }

    private void findViews() {
        recyclerView = findViewById(ViewIds.theme_recycler_view);
    }

    /**
     * Decodes the file, scales it to the size reported by WallpaperUtils, then sets the wallpaper
     * and its dimensions in that order.
     */
    private void applyWallpaper(String decendFilePath) {
        Bitmap bitmap = BitmapLoader.decodeFileSafely(decendFilePath);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        PointF appWidgetSize = WallpaperUtils.getWallpaperSize(getResources(), wm);
        Bitmap scaledBitmap = WallpaperUtils.scaleBitmap(bitmap, appWidgetSize, null);
        WallpaperUtils.setWallpaper(context, scaledBitmap, appWidgetSize);
        WallpaperUtils.setWallpaperDimensions(context, appWidgetSize);
    }

    public void applyWallpaperFile(final String decendFilePath) {
        AsynHttpRequest.execute(() -> applyWallpaper(decendFilePath),
                new ObserverCallBack() {
                    private void showToast() {
                        ToastUtils.makeToastRes(context, StringIds.apply_theme, 1).show();
                    }

                    @Override
                    public void onResult(String result, int code) {
                        // post() moves the toast onto the view's UI thread, whichever thread calls
                        // onResult.
                        post(() -> showToast());
                    }
                });
    }

    @Override
    public void onThemeClick(int position, ThemeItem theme) {
        // A position outside the current list is ignored, for example a stale tap after a reload
        // has shrunk the list.
        if (themes.size() <= position)
            return;
        if (theme.isDownloadable) {
            // The context is cast to Activity, so this view must be hosted in an Activity. A
            // locked prime theme stops here, and showPrimeIfLocked handles what the user sees.
            if (!KKStoreTabHostActivity.showPrimeIfLocked((Activity) context, theme.prime)) {
                if (KKStoreTabHostActivity.reloadRequired) {
                    ThemePreviewActivity.Companion.start(context, theme);
                } else {
                    showDownloadConfirm((Activity) context, theme.apkUrl, theme.directory);
                    // Stored so that the later ACTION_THEME_DOWNLOAD broadcast knows which theme
                    // to offer to apply.
                    pendingTheme = theme;
                }
            }
        } else {
            LocaleUtils.openPackageInStore(context, theme.packageName);
        }
    }

    /**
     * Saves file name, package name and display name through KKStoreTabHostActivity so that the
     * selection is kept after this view is gone.
     */
    private void saveThemeSelection(ThemeItem themeItem, String fileName) {
        KKStoreTabHostActivity.setThemeFileName(context, fileName);
        KKStoreTabHostActivity.setThemePackageName(context, themeItem.packageName);
        KKStoreTabHostActivity.setThemeName(context, themeItem.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only if onStart actually registered, which avoids unregistering a receiver
        // that was never registered.
        if (!needsRegister) {
            context.unregisterReceiver(themeReceiver);
        }
        // The next onStart reloads the list and registers again, and a second onStop does not
        // unregister twice.
        needsRegister = true;
        if (themes != null) {
            themes.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reload, build and register happen together once per start/stop cycle.
        if (needsRegister) {
            reloadThemes();
            initGridView();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UNINSTALLED_THEME);
            filter.addAction(ACTION_THEME_DOWNLOAD);
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
            ContextCompat.registerReceiver(context, themeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            needsRegister = false;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Any visibility change rereads the config and pushes the list to the adapter.
        reloadThemes();
        refreshAdapter();
    }

}
