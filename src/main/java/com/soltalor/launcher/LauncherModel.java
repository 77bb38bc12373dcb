package com.soltalor.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.midelor.AppInfo;
import com.midelor.IconCache;
import com.midelor.ItemInfo;
import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.compat.UserManagerCompat;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.LauncherSettings.WorkspaceScreens;
import com.soltalor.launcher.model.AppNameComparator;
import com.soltalor.launcher.model.BgDataModel;
import com.soltalor.launcher.model.WidgetsModel;
import com.soltalor.launcher.model.delegate.WidgetDelegate;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.CursorIconInfo;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the launchable apps (from LauncherApps, with icons and labels from the icon cache) and
 * the stored desktop, dock and folder items (from LauncherProvider), and hands them to the
 * Launcher. Its static helpers store item changes.
 */
public class LauncherModel {
    /** Guards the model's lists against concurrent loads. */
    public static final Object LOCK = new Object();
    /**
     * Whether the icons of the s7 ("com.soltalor.launcher"), s8 or s20 theme variants are loaded
     * for stored items; set from the applied theme on each load.
     */
    public static boolean LOAD_S7 = false;
    public static boolean LOAD_S8 = false;
    public static boolean LOAD_S20 = false;
    /** The stored items, as last loaded. */
    public static final BgDataModel dataModel = new BgDataModel();

    /** What the model hands its results to: the Launcher. */
    public interface Callbacks {
        void bindScreens(ArrayList<Long> screenOrder);

        void bindItems(ArrayList<ItemInfo> items);

        void bindAllApplications(ArrayList<AppInfo> apps);

        /** The widget list was (re)loaded: model is a copy the Launcher may keep. */
        void bindWidgetsModel(WidgetsModel model);
    }

    public final AllAppsList allAppsList = new AllAppsList();
    private final LauncherAppState app;
    private final IconCache iconCache;
    private WeakReference<Callbacks> callbacks;

    LauncherModel(LauncherAppState app, IconCache iconCache) {
        this.app = app;
        this.iconCache = iconCache;
    }

    public void initialize(Callbacks callbacks) {
        this.callbacks = new WeakReference<>(callbacks);
    }

    private Callbacks getCallbacks() {
        return callbacks == null ? null : callbacks.get();
    }

    /** Loads apps and items and binds them, on the calling (main) thread. */
    public void startLoader() {
        synchronized (LOCK) {
            loadAllApps();
            ArrayList<Long> screens = loadWorkspace();
            Callbacks cb = getCallbacks();
            if (cb != null) {
                cb.bindScreens(screens);
                cb.bindItems(new ArrayList<ItemInfo>(dataModel.items));
                cb.bindAllApplications(new ArrayList<>(allAppsList.data));
            }
        }
    }

    /** Loads and binds everything again (after a theme or hidden-apps change). */
    public void forceReload() {
        startLoader();
    }

    public static Comparator<ItemInfo> getAppNameComparator() {
        return new AppNameComparator(LauncherApplication.getAppContext()).getUserComparator();
    }

    /** The hidden packages and private-folder components: the drawer leaves them out. */
    static boolean isHidden(Context context, ComponentName component) {
        for (String pkg : SettingData.getHideApps(context).split(";")) {
            if (pkg.equals(component.getPackageName())) {
                return true;
            }
        }
        for (String flat : SettingData.getPrivateFolderApps(context).split(";")) {
            if (flat.equals(component.flattenToString())) {
                return true;
            }
        }
        return false;
    }

    void loadAllApps() {
        Context context = app.getContext();
        allAppsList.clear();
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        for (UserHandleCompat user : UserManagerCompat.getInstance(context).getUserProfiles()) {
            for (LauncherActivityInfoCompat info : launcherApps.getActivityList(null, user)) {
                if (!isHidden(context, info.getComponentName())) {
                    allAppsList.add(new AppInfo(context, info, user, iconCache));
                } else {
                    allAppsList.hidden.add(new AppInfo(context, info, user, iconCache));
                }
            }
        }
        Collections.sort(allAppsList.data, (a, b) -> {
            int result = String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
            return result != 0 ? result : a.componentName.compareTo(b.componentName);
        });
        // The app records the free-style widget's templates pick their apps from
        synchronized (com.midelor.ShortcutInfo.allShortcuts) {
            com.midelor.ShortcutInfo.allShortcuts.clear();
            for (AppInfo a : allAppsList.data) {
                com.midelor.ShortcutInfo.allShortcuts.add(new com.midelor.ShortcutInfo(String.valueOf(a.title),
                        a.icon, a.componentName.getPackageName(), a.userHandle.getUser(), a.intent, a.componentName));
            }
        }
    }

    /** Reads the stored items into dataModel; returns the desktop's screen ids in order. */
    ArrayList<Long> loadWorkspace() {
        Context context = app.getContext();
        ContentResolver resolver = context.getContentResolver();
        // Stored rows take the applied theme's icons, as the dock's all-apps button does.
        String theme = SettingData.getThemePackageName(context);
        LOAD_S7 = TextUtils.equals("com.soltalor.launcher", theme)
                || TextUtils.equals("com.soltalor.launcher_unity", theme);
        LOAD_S8 = TextUtils.equals("com.soltalor.launcher.s8", theme)
                || TextUtils.equals("com.soltalor.launcher.s8_unity", theme);
        LOAD_S20 = TextUtils.equals("com.soltalor.launcher.s20", theme);
        dataModel.clearAll();
        ArrayList<Long> screens = new ArrayList<>();
        try (Cursor c = resolver.query(WorkspaceScreens.CONTENT_URI, null, null, null,
                WorkspaceScreens.SCREEN_RANK)) {
            while (c != null && c.moveToNext()) {
                screens.add(c.getLong(c.getColumnIndexOrThrow(WorkspaceScreens._ID)));
            }
        }
        ArrayList<ShortcutInfo> folderItems = new ArrayList<>();
        try (Cursor c = resolver.query(Favorites.CONTENT_URI, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                ItemInfo item = readItem(context, c);
                if (item == null) {
                    continue;
                }
                dataModel.itemsById.put(item.id, item);
                if (item instanceof FolderInfo) {
                    dataModel.folders.add(item);
                }
                if (item.container == Favorites.CONTAINER_DESKTOP
                        || item.container == Favorites.CONTAINER_HOTSEAT) {
                    dataModel.items.add(item);
                    if (item.container == Favorites.CONTAINER_DESKTOP && !screens.contains(item.screenId)) {
                        screens.add(item.screenId);
                    }
                } else if (item instanceof ShortcutInfo) {
                    folderItems.add((ShortcutInfo) item);
                }
            }
        }
        folderItems.sort((a, b) -> Integer.compare(a.rank, b.rank));
        for (ShortcutInfo item : folderItems) {
            Object folder = dataModel.itemsById.get(item.container);
            if (folder instanceof FolderInfo) {
                ((FolderInfo) folder).contents.add(item);
            }
        }
        if (screens.isEmpty()) {
            // The first load of an empty desktop (no page stored, nothing on one): the default
            // layout is stored with page 0, so a desktop emptied later stays empty, and read.
            LauncherProvider.loadDefaultFavorites(context);
            return loadWorkspace();
        }
        long max = 0;
        for (long id : screens) {
            max = Math.max(max, id);
        }
        app.setMaxScreenId(max);
        return screens;
    }

    private ItemInfo readItem(Context context, Cursor c) {
        int itemType = c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE));
        ItemInfo item;
        if (itemType == Favorites.ITEM_TYPE_FOLDER) {
            item = new FolderInfo();
        } else if (itemType == Favorites.ITEM_TYPE_APPLICATION || itemType == Favorites.ITEM_TYPE_SHORTCUT) {
            ShortcutInfo info = new ShortcutInfo();
            String uri = c.getString(c.getColumnIndexOrThrow(Favorites.INTENT));
            if (TextUtils.isEmpty(uri)) {
                return null;
            }
            try {
                info.intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                return null;
            }
            info.componentName = info.intent.getComponent();
            String pkg = c.getString(c.getColumnIndexOrThrow(Favorites.ICON_PACKAGE));
            String res = c.getString(c.getColumnIndexOrThrow(Favorites.ICON_RESOURCE));
            if (pkg != null && res != null) {
                info.setIcon(new CursorIconInfo(c).loadIcon(c, info, context, iconCache));
            }
            if (info.componentName != null && itemType == Favorites.ITEM_TYPE_APPLICATION) {
                iconCache.updateShortcutInfoFromIntent(info, info.intent, info.user, false);
            }
            item = info;
        } else if (itemType == Favorites.ITEM_TYPE_APPWIDGET
                || itemType == Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
            String provider = c.getString(c.getColumnIndexOrThrow(Favorites.APPWIDGET_PROVIDER));
            ComponentName component = provider == null ? null : ComponentName.unflattenFromString(provider);
            // An own widget may be stored under a reserved id alone (the memory-boost widget).
            if (component == null && itemType != Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
                return null;
            }
            item = new LauncherAppWidgetInfo(c.getInt(c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID)),
                    component);
        } else {
            return null;
        }
        item.itemType = itemType;
        item.id = c.getLong(c.getColumnIndexOrThrow(Favorites._ID));
        String title = c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
        if (title != null) {
            item.title = title;
            item.contentDescription = title;
        }
        item.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
        item.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
        item.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
        item.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
        item.spanX = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX));
        item.spanY = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY));
        item.rank = c.getInt(c.getColumnIndexOrThrow(Favorites.RANK));
        return item;
    }

    /** Stores item at the given place: a new row for a new item, else the row is moved. */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY) {
        if (item.id == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screenId, cellX, cellY);
        } else {
            moveItemInDatabase(context, item, container, screenId, cellX, cellY);
        }
    }

    public static void addItemToDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY) {
        setPlace(item, container, screenId, cellX, cellY);
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        Uri row = context.getContentResolver().insert(Favorites.CONTENT_URI, values);
        if (row != null) {
            item.id = Long.parseLong(row.getLastPathSegment());
        }
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY) {
        setPlace(item, container, screenId, cellX, cellY);
        ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, item.container);
        values.put(Favorites.SCREEN, item.screenId);
        values.put(Favorites.CELLX, item.cellX);
        values.put(Favorites.CELLY, item.cellY);
        values.put(Favorites.RANK, item.rank);
        context.getContentResolver().update(Favorites.getContentUri(item.id), values, null, null);
    }

    /** Moves items into container (a folder id or -100/-101) and screen, at their own cells. */
    public static void moveItemsInDatabase(Context context, ArrayList<? extends ItemInfo> items,
            long container, int screen) {
        for (ItemInfo item : items) {
            moveItemInDatabase(context, item, container, screen, item.cellX, item.cellY);
        }
    }

    private static void setPlace(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
    }

    /** Stores all of item's values (title, place, intent...). */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        context.getContentResolver().update(Favorites.getContentUri(item.id), values, null, null);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(Favorites.getContentUri(item.id), null, null);
        dataModel.itemsById.remove(item.id);
        dataModel.items.remove(item);
    }

    /** Deletes a folder and the items in it. */
    public static void deleteFolderFromDatabase(Context context, FolderInfo folder) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Favorites.getContentUri(folder.id), null, null);
        resolver.delete(Favorites.CONTENT_URI, Favorites.CONTAINER + "=?",
                new String[] {Long.toString(folder.id)});
        dataModel.itemsById.remove(folder.id);
        dataModel.items.remove(folder);
        dataModel.folders.remove(folder);
    }

    /** Adds desktop page screenId after the stored ones. */
    public static void addScreenToDatabase(long screenId) {
        ContentResolver resolver = LauncherApplication.getAppContext().getContentResolver();
        int rank;
        try (Cursor c = resolver.query(WorkspaceScreens.CONTENT_URI, null, null, null, null)) {
            rank = c == null ? 0 : c.getCount();
        }
        ContentValues values = new ContentValues();
        values.put(WorkspaceScreens._ID, screenId);
        values.put(WorkspaceScreens.SCREEN_RANK, rank);
        resolver.insert(WorkspaceScreens.CONTENT_URI, values);
    }

    /** The hidden apps changed (apps is the new list): the apps are loaded and bound again. */
    public static void updateHiddenApps(Context context, String apps) {
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            app.getModel().forceReload();
        }
    }

    /** Loads the widget list; it runs on this worker, as WidgetsModel.populate requires. */
    private static final ExecutorService widgetsWorker = Executors.newSingleThreadExecutor();
    private WidgetDelegate widgetDelegate;

    /**
     * Loads the widgets and shortcuts the picker lists (refresh reloads the system providers)
     * and binds a copy on the main thread.
     */
    public void loadAndBindWidgetsAndShortcuts(final Callbacks callbacks, final boolean refresh) {
        final Context context = app.getContext();
        widgetsWorker.execute(() -> {
            WidgetsModel model;
            synchronized (this) {
                if (widgetDelegate == null) {
                    widgetDelegate = new WidgetDelegate(context);
                }
                widgetDelegate.loadWidgetList(app, refresh);
                model = widgetDelegate.getWidgetsModel().clone();
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> callbacks.bindWidgetsModel(model));
        });
    }
}
