package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.midelor.AppInfo;
import com.midelor.AppsCustomizePagedView;
import com.midelor.ItemInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.alive.AliveJobService;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.folder.Folder2;
import com.soltalor.launcher.widget.PendingAddShortcutInfo;

import java.util.ArrayList;

/**
 * The home screen: the desktop's pages of icons, the dock with the all-apps button, and the bars
 * around them. It shows what LauncherModel loaded and starts an app when its icon is tapped.
 */
public class Launcher extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, ActivityContext, LauncherModel.Callbacks {
    /** When the Launcher was last shown (ms); AliveJobService reads it. */
    public static final String LAST_LAUNCH_TIME_KEY = "launcher_last_launch_time";
    /** The host of the all-apps button's intent (its scheme is this package). */
    private static final String ACTION_ALL_APPS = "launcher_all_apps";
    /** A widget-list shortcut's activity made the shortcut to add (addPendingItem). */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    /** The app chooser picked apps to add to a folder (returned as "pkg/cls;pkg/cls;"). */
    private static final int REQUEST_ADD_APPS_TO_FOLDER = 69;
    private static final String CHOSE_APPS_ACTIVITY = "com.soltalor.launcher.ChoseAppsActivity";

    /** The screens the Launcher shows over the desktop. */
    public enum State {
        NONE, WORKSPACE, APPS, APPS_SPRING_LOADED, WIDGETS, WIDGETS_SPRING_LOADED
    }

    /** The user paid to remove the ads. */
    public static boolean adsRemoved;
    /** Ad-free time left (popups shown without ads while it is above 0). */
    public static int adFreeTime;

    /** Whether the drawer opens with the pull-up gesture's animation. */
    public static boolean ALL_APPS_PULL_UP = true;
    /** Set when the icon theme changed, so the next start reloads icons. */
    public static boolean themeChanged;
    /** The profile of the Launcher last created, for views made outside it. */
    public static DeviceProfile sDeviceProfile;

    public State state = State.WORKSPACE;
    public final View.OnFocusChangeListener focusHandler = (v, hasFocus) -> v.setSelected(hasFocus);

    private DeviceProfile deviceProfile;
    private LauncherModel model;
    private DragLayer dragLayer;
    private Workspace workspace;
    private Hotseat hotseat;
    private SearchDropTargetBar searchDropTargetBar;
    private View overviewPanel;
    private Drawable allAppsIcon;
    private LauncherStartupManager startupManager;
    private DragController dragController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The shortcut whose activity was started by addPendingItem, and where it goes. */
    private PendingAddShortcutInfo pendingAddInfo;
    /** The folder the app chooser adds apps to. */
    private FolderInfo addAppsFolder;

    /** An ad was shown; no ad-free time is counted down here, as ads only show without it. */
    public static void onAdShown() {
    }

    /** The Launcher that context belongs to. */
    public static Launcher getLauncher(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Launcher)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Launcher) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance(this);
        deviceProfile = app.getInvariantDeviceProfile().getDeviceProfile(this);
        sDeviceProfile = deviceProfile;
        model = app.getModel();
        model.initialize(this);

        dragController = new DragController(this);
        setContentView(R.layout.launcher);
        dragLayer = findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);
        workspace = findViewById(R.id.workspace);
        workspace.setup(this);
        hotseat = findViewById(R.id.hotseat);
        hotseat.setOnLongClickListener(this);
        searchDropTargetBar = findViewById(R.id.search_drop_target_bar);
        searchDropTargetBar.setup(dragController);
        overviewPanel = findViewById(R.id.overview_panel);
        deviceProfile.applyToLauncher(this);

        registerHideAndBadgeReceiver();
        startupManager = new LauncherStartupManager(this);
        startupManager.startPhase1(savedInstanceState);
    }

    /** Startup phase 2: load the model and show its items. */
    public void runUiReadyPhase() {
        model.startLoader();
    }

    /** Startup phase 3: deferred background work. */
    public void runIdlePhase() {
        AliveJobService.schedulePeriodicJob(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(LAST_LAUNCH_TIME_KEY, System.currentTimeMillis()).apply();
        adsRemoved = AppUtil.isPrimeUser(this);
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public Hotseat getHotseat() {
        return hotseat;
    }

    public SearchDropTargetBar getSearchDropTargetBar() {
        return searchDropTargetBar;
    }

    public View getDropTargetBar() {
        return searchDropTargetBar;
    }

    /** The search widget's container in the top bar. */
    public View getSearchContainer() {
        return searchDropTargetBar == null ? null : searchDropTargetBar.searchView;
    }

    public SearchDropTargetBar getSearchBar() {
        return searchDropTargetBar;
    }

    public View getOverviewPanel() {
        return overviewPanel;
    }

    public View getPageIndicators() {
        return findViewById(R.id.page_indicator);
    }

    public LauncherModel getModel() {
        return model;
    }

    /** The icon the dock's all-apps button shows (the theme's, or the built-in one). */
    public void setAllAppsIcon(Drawable icon) {
        allAppsIcon = icon;
    }

    /** Gives haptic feedback when an icon is pressed. */
    public View.OnTouchListener getHapticFeedbackTouchListener() {
        return (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            return false;
        };
    }

    @Override
    public void bindScreens(ArrayList<Long> screenOrder) {
        workspace.removeAllWorkspaceScreens();
        for (long screenId : screenOrder) {
            workspace.insertNewScreen(screenId);
        }
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                bindFolder((FolderInfo) item);
                continue;
            }
            if (!(item instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) item;
            if (isHiddenItem(info)) {
                continue;
            }
            if (isAllAppsAction(info.intent)) {
                // The dock built its all-apps button itself when it found none stored.
                if (item.container == Favorites.CONTAINER_HOTSEAT
                        && hotseat.getLayout().getShortcutsAndWidgets().getChildAt(item.cellX, item.cellY) != null) {
                    continue;
                }
            }
            View view = createShortcut(info);
            workspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                    item.spanX, item.spanY);
        }
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
    }

    /**
     * Shows a stored folder. One spanning several cells was expanded (FolderIcon.placeAndOpen):
     * 3x1 shows one row, 4x2 its grid with the title, 2x2 the square grid.
     */
    private void bindFolder(FolderInfo folder) {
        if (folder.spanX > 1 || folder.spanY > 1) {
            folder.expanded = true;
            folder.displayMode = folder.spanX == 3 && folder.spanY == 1 ? 1
                    : folder.spanX == 2 && folder.spanY == 2 ? 0 : 2;
        }
        CellLayout layout = folder.container == Favorites.CONTAINER_HOTSEAT
                ? hotseat.getLayout() : workspace.insertNewScreen(folder.screenId);
        FolderIcon icon = FolderIcon.create(R.layout.folder_icon, this, layout, folder,
                LauncherAppState.getInstance(this).getIconCache());
        workspace.addInScreen(icon, folder.container, folder.screenId, folder.cellX, folder.cellY,
                folder.spanX, folder.spanY);
    }

    /** Makes a new, empty folder at cell (cellX, cellY) of layout and stores it. */
    FolderIcon addFolder(CellLayout layout, long container, long screenId, int cellX, int cellY) {
        FolderInfo folder = new FolderInfo();
        folder.title = getString(R.string.folder_default_name);
        LauncherModel.addItemToDatabase(this, folder, container, screenId, cellX, cellY);
        LauncherModel.dataModel.folders.add(folder);
        onItemMoved(folder);
        FolderIcon icon = FolderIcon.create(R.layout.folder_icon, this, layout, folder,
                LauncherAppState.getInstance(this).getIconCache());
        workspace.addInScreen(icon, container, screenId, cellX, cellY, 1, 1);
        return icon;
    }

    /** item now lies on the desktop or the dock (it was moved or added there). */
    void onItemMoved(ItemInfo item) {
        LauncherModel.dataModel.itemsById.put(item.id, item);
        if (!LauncherModel.dataModel.items.contains(item)) {
            LauncherModel.dataModel.items.add(item);
        }
    }

    /** Whether info is the dock's all-apps button, which takes no drops and is not removed. */
    boolean isAllAppsItem(ShortcutInfo info) {
        return isAllAppsAction(info.intent);
    }

    /** An icon view for info, that starts it when tapped. */
    View createShortcut(ShortcutInfo info) {
        BubbleTextView view = (BubbleTextView) LayoutInflater.from(this)
                .inflate(R.layout.app_icon, workspace.getCurrentDropLayout(), false);
        view.applyFromShortcutInfo(info, LauncherAppState.getInstance(this).getIconCache(), info.container);
        if (isAllAppsAction(info.intent) && allAppsIcon != null) {
            view.setIcon(allAppsIcon);
        }
        view.setOnClickListener(this);
        view.setOnFocusChangeListener(focusHandler);
        applyBadge(view, com.midelor.notify.badge.setting.NotifyPref.isBadgeEnabled(this));
        return view;
    }

    private boolean isAllAppsAction(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data != null && getPackageName().equals(data.getScheme())
                && ACTION_ALL_APPS.equals(data.getHost());
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (v instanceof FolderIcon) {
            openFolder((FolderIcon) v, null);
        } else if (tag instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) tag;
            if (isAllAppsAction(info.intent)) {
                showAllApps(true, AppsCustomizePagedView.ContentType.Applications, true);
            } else {
                startActivitySafely(v, info.intent, info);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // An icon of the desktop or the dock is picked up and dragged.
        if (!(v.getTag() instanceof ItemInfo) || !isDraggingEnabled() || dragController.isDragging()
                || workspace.getLayoutOfItemView(v) == null) {
            return false;
        }
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        workspace.startDrag(v);
        return true;
    }

    /** Back ends a drag, or closes the open folder. */
    @Override
    public void onBackPressed() {
        Folder2 folder = getOpenFolder();
        if (dragController.isDragging()) {
            dragController.cancelDrag();
        } else if (folder != null) {
            folder.closeFolder(true);
        }
    }

    /** Starts intent in a new task; tells the user when no app can open it. */
    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        if (intent == null) {
            return false;
        }
        Intent launch = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launch);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public DragController getDragController() {
        return dragController;
    }

    /** The folder open over the desktop, or null. */
    public Folder2 getOpenFolder() {
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder2 && ((Folder2) child).getFolderIsOpen()) {
                return (Folder2) child;
            }
        }
        return null;
    }

    /**
     * Opens the folder of folderIcon over the desktop (it fills the screen, so center is not
     * needed to place it).
     */
    public void openFolder(FolderIcon folderIcon, int[] center) {
        Folder2 folder = folderIcon.getFolder();
        if (folder.getFolderIsOpen()) {
            return;
        }
        if (folder.getParent() == null) {
            dragLayer.addView(folder);
        }
        folderIcon.getFolderInfo().setOpened(true);
        folder.openFolder(folderIcon.getFolderInfo());
    }

    /** Shows v (alpha and scale going to 1) with a bounce, after delay ms. */
    public static Animator createBounceAnimation(View v, int delay) {
        ObjectAnimator bounceAnim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        bounceAnim.setDuration(450);
        bounceAnim.setStartDelay(delay);
        bounceAnim.setInterpolator(new OvershootInterpolator(2.5f));
        return bounceAnim;
    }

    /** folder was emptied into another one: its view takes no more drops. */
    public void removeFolder(FolderInfo folder) {
        FolderIcon icon = workspace.getFolderIconForId(folder.id);
        if (icon != null) {
            icon.getFolder().destroy();
        }
    }

    public int getViewIdForItem(ItemInfo info) {
        return (int) info.id;
    }

    /** Items are bound at once when loaded, so they can always be dragged. */
    public boolean isDraggingEnabled() {
        return true;
    }

    /** A drag goes on over the desktop: its pages flip when the item hovers at their edges. */
    public void enterSpringLoadedDragMode() {
        if (state == State.APPS) {
            state = State.APPS_SPRING_LOADED;
        } else if (state == State.WIDGETS) {
            state = State.WIDGETS_SPRING_LOADED;
        }
        workspace.setState(Workspace.State.SPRING_LOADED);
    }

    /** Leaves spring-loaded mode after delay ms, then runs onCompleteRunnable. */
    public void exitSpringLoadedDragModeDelayed(final boolean successfulDrop, int delay,
            final Runnable onCompleteRunnable) {
        handler.postDelayed(() -> {
            if (state == State.APPS_SPRING_LOADED || state == State.WIDGETS_SPRING_LOADED) {
                state = successfulDrop ? State.WORKSPACE
                        : state == State.APPS_SPRING_LOADED ? State.APPS : State.WIDGETS;
            }
            workspace.setState(Workspace.State.NORMAL);
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
        }, delay);
    }

    /** A folder closed because the item dragged out of it went to the drop-target bar. */
    public void onFolderClosedForDrag() {
        enterSpringLoadedDragMode();
    }

    /**
     * Starts the shortcut activity of info; the shortcut it makes is added to container
     * (a folder id, or the desktop at cell of screenId) when it returns.
     */
    public void addPendingItem(PendingAddShortcutInfo info, long container, long screenId,
            int[] cell, int spanX, int spanY) {
        info.container = container;
        info.screenId = screenId;
        if (cell != null) {
            info.cellX = cell[0];
            info.cellY = cell[1];
        }
        info.spanX = spanX;
        info.spanY = spanY;
        pendingAddInfo = info;
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(
                new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        try {
            startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
        } catch (ActivityNotFoundException | SecurityException e) {
            pendingAddInfo = null;
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_APPS_TO_FOLDER) {
            FolderInfo folder = addAppsFolder;
            addAppsFolder = null;
            String apps = data == null ? null : data.getStringExtra("intent_key_apps");
            if (resultCode == RESULT_OK && folder != null && apps != null) {
                addAppsToFolder(folder, apps);
            }
        } else if (requestCode == REQUEST_CREATE_SHORTCUT) {
            PendingAddShortcutInfo pending = pendingAddInfo;
            pendingAddInfo = null;
            if (resultCode == RESULT_OK && data != null && pending != null) {
                completeAddShortcut(data, pending);
            }
        }
    }

    private void completeAddShortcut(Intent data, PendingAddShortcutInfo pending) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        info.setIcon(icon);
        info.customIcon = icon != null;
        if (pending.container >= 0) {
            FolderIcon folderIcon = workspace.getFolderIconForId(pending.container);
            if (folderIcon != null) {
                // The folder stores the new item when it hears of it.
                folderIcon.addShortcut(info);
            }
            return;
        }
        int[] cell = {pending.cellX, pending.cellY};
        CellLayout layout = pending.container == Favorites.CONTAINER_HOTSEAT
                ? hotseat.getLayout() : workspace.getScreenWithId(pending.screenId);
        if (layout == null || cell[0] < 0 || layout.isOccupied(cell[0], cell[1])) {
            moveShortcutToDesktop(info);
            return;
        }
        LauncherModel.addItemToDatabase(this, info, pending.container, pending.screenId, cell[0], cell[1]);
        workspace.addInScreen(createShortcut(info), info.container, info.screenId, info.cellX,
                info.cellY, 1, 1);
    }

    /**
     * Puts info on the desktop in the first free cell, from the current page on (a new page is
     * added when all are full), and stores it there.
     */
    public boolean moveShortcutToDesktop(ShortcutInfo info) {
        int[] cell = new int[2];
        long screenId = -1;
        int count = workspace.getPageCount();
        for (int i = 0; i < count; i++) {
            CellLayout layout = (CellLayout) workspace.getPageAt((workspace.getCurrentPage() + i) % count);
            if (layout.findCellForSpan(cell, 1, 1)) {
                screenId = workspace.getIdForScreen(layout);
                break;
            }
        }
        if (screenId < 0) {
            LauncherAppState app = LauncherAppState.getInstance(this);
            screenId = app.getMaxScreenId() + 1;
            workspace.insertNewScreen(screenId);
            LauncherModel.addScreenToDatabase(screenId);
            app.setMaxScreenId(screenId);
            if (!workspace.getScreenWithId(screenId).findCellForSpan(cell, 1, 1)) {
                return false;
            }
        }
        info.spanX = 1;
        info.spanY = 1;
        LauncherModel.addOrMoveItemInDatabase(this, info, Favorites.CONTAINER_DESKTOP, screenId,
                cell[0], cell[1]);
        if (!LauncherModel.dataModel.items.contains(info)) {
            LauncherModel.dataModel.items.add(info);
        }
        LauncherModel.dataModel.itemsById.put(info.id, info);
        workspace.addInScreen(createShortcut(info), info.container, info.screenId, info.cellX,
                info.cellY, 1, 1);
        return true;
    }

    /**
     * Lets the user pick apps to add to folder in the app chooser (ChoseAppsActivity), which
     * leaves out the apps the folder holds already.
     */
    public void showAddAppsToFolder(FolderInfo folder) {
        StringBuilder inFolder = new StringBuilder();
        for (ShortcutInfo item : folder.contents) {
            ComponentName component = item.getTargetKey();
            if (component != null) {
                inFolder.append(component.getPackageName()).append(';');
            }
        }
        Intent intent = new Intent().setClassName(this, CHOSE_APPS_ACTIVITY)
                .putParcelableArrayListExtra("bound_selected_apps", new ArrayList<ComponentName>())
                .putExtra("bound_filter_apps", inFolder.toString())
                .putExtra("bound_request_code", REQUEST_ADD_APPS_TO_FOLDER)
                .putExtra("bound_activity_title", getString(R.string.folder_add_apps));
        try {
            startActivityForResult(intent, REQUEST_ADD_APPS_TO_FOLDER);
            addAppsFolder = folder;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Adds the chosen apps ("pkg/cls;pkg/cls;") to folder; its view stores them. */
    private void addAppsToFolder(FolderInfo folder, String apps) {
        FolderIcon folderIcon = workspace.getFolderIconForId(folder.id);
        for (String flat : apps.split(";")) {
            ComponentName component = ComponentName.unflattenFromString(flat);
            if (component == null) {
                continue;
            }
            for (AppInfo app : model.allAppsList.data) {
                if (component.equals(app.componentName)) {
                    ShortcutInfo info = new ShortcutInfo(app);
                    if (folderIcon != null) {
                        folderIcon.addShortcut(info);
                    } else {
                        folder.add(info, false);
                    }
                    break;
                }
            }
        }
    }

    /** Opens the app drawer. */
    public void showAllApps(boolean animated, AppsCustomizePagedView.ContentType contentType,
            boolean resetListToTop) {
        state = State.APPS;
    }

    public void showAppsCustomize(boolean animated, AppsCustomizePagedView.ContentType contentType,
            boolean resetListToTop) {
        showAllApps(animated, contentType, resetListToTop);
    }

    // Hidden apps and notification badges: the desktop follows HideAppsShowActivity's
    // ACTION_HIDE_APPS_CHANGE and ShowBadgeListenerService's ACTION_UNREAD_UPDATE_APP.

    /** Sent (to this package) when apps were hidden or put in the private folder, or back. */
    public static final String ACTION_HIDE_APPS_CHANGE = "com.soltalor.launcher.ACTION_HIDE_APPS_CHANGE";
    /** Sent (to this package) when a notification of a package came or went. */
    public static final String ACTION_UNREAD_UPDATE_APP = "ACTION_UNREAD_UPDATE_APP";

    /** The packages with a notification showing, as far as the listener told. */
    private final java.util.HashSet<String> unreadPackages = new java.util.HashSet<>();

    private final android.content.BroadcastReceiver hideAndBadgeReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_HIDE_APPS_CHANGE.equals(intent.getAction())) {
                ArrayList<ComponentName> remove = intent.getParcelableArrayListExtra("extra_hide_workspace_remove_items");
                ArrayList<ComponentName> recover = intent.getParcelableArrayListExtra("extra_hide_workspace_recover_items");
                onHiddenAppsChanged(remove, recover);
            } else if (ACTION_UNREAD_UPDATE_APP.equals(intent.getAction())) {
                String pkg = intent.getStringExtra("extra_package_name");
                if (pkg == null) {
                    return;
                }
                if (intent.getBooleanExtra("extra_add_badge", false)) {
                    unreadPackages.add(pkg);
                } else if (intent.getBooleanExtra("extra_remove_badge", false)) {
                    // The package may have more notifications: the listener tells them again.
                    unreadPackages.remove(pkg);
                    requestActiveNotifications();
                }
                updateBadges();
            }
        }
    };

    /** Listens to both broadcasts and asks the listener for the notifications showing now. */
    private void registerHideAndBadgeReceiver() {
        android.content.IntentFilter filter = new android.content.IntentFilter(ACTION_HIDE_APPS_CHANGE);
        filter.addAction(ACTION_UNREAD_UPDATE_APP);
        androidx.core.content.ContextCompat.registerReceiver(this, hideAndBadgeReceiver, filter,
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        requestActiveNotifications();
    }

    /** ShowBadgeListenerService answers with an add broadcast per notification of a badged app. */
    private void requestActiveNotifications() {
        sendBroadcast(new Intent(getPackageName() + ".get_active_notifications_action").setPackage(getPackageName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hideAndBadgeReceiver);
    }

    /** The component an item of the desktop or dock starts, or null. */
    private static ComponentName componentOf(ItemInfo item) {
        return item instanceof ShortcutInfo ? ((ShortcutInfo) item).getTargetKey() : null;
    }

    /** Whether item starts an app that is hidden or in the private folder: it is not shown. */
    private boolean isHiddenItem(ShortcutInfo item) {
        ComponentName component = componentOf(item);
        return component != null && item.itemType == Favorites.ITEM_TYPE_APPLICATION
                && LauncherModel.isHidden(this, component);
    }

    /**
     * Takes the icons of the remove components off the desktop and the dock (they stay stored)
     * and shows the stored items of the recover components again.
     */
    void onHiddenAppsChanged(ArrayList<ComponentName> remove, ArrayList<ComponentName> recover) {
        if (remove != null && !remove.isEmpty()) {
            for (View view : workspace.findItems((info, v, parent) -> remove.contains(componentOf(info)))) {
                CellLayout layout = workspace.getLayoutOfItemView(view);
                if (layout != null) {
                    layout.removeView(view);
                }
            }
        }
        if (recover != null && !recover.isEmpty()) {
            ArrayList<View> shown = workspace.findItems((info, v, parent) -> recover.contains(componentOf(info)));
            for (Object stored : new ArrayList<Object>(LauncherModel.dataModel.items)) {
                ItemInfo item = (ItemInfo) stored;
                if (!(item instanceof ShortcutInfo) || !recover.contains(componentOf(item))
                        || isHiddenItem((ShortcutInfo) item)) {
                    continue;
                }
                boolean isShown = false;
                for (View view : shown) {
                    isShown |= view.getTag() == item;
                }
                if (!isShown) {
                    workspace.addInScreen(createShortcut((ShortcutInfo) item), item.container,
                            item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
                }
            }
        }
        updateBadges();
    }

    /**
     * Shows the red point on the icon of every app with a notification showing, when badges are
     * on (the badge settings), and takes it off the others.
     */
    void updateBadges() {
        boolean enabled = com.midelor.notify.badge.setting.NotifyPref.isBadgeEnabled(this);
        for (View view : workspace.findItems((info, v, parent) -> v instanceof BubbleTextView
                && componentOf(info) != null)) {
            applyBadge((BubbleTextView) view, enabled);
        }
    }

    private void applyBadge(BubbleTextView view, boolean enabled) {
        ComponentName component = componentOf((ItemInfo) view.getTag());
        boolean badged = enabled && component != null && unreadPackages.contains(component.getPackageName());
        Drawable icon = view.getIcon();
        if (icon instanceof com.soltalor.launcher.drawable.RedPointDrawable) {
            ((com.soltalor.launcher.drawable.RedPointDrawable) icon).setRedPointVisible(badged);
        } else if (badged && icon != null) {
            com.soltalor.launcher.drawable.RedPointDrawable badge =
                    new com.soltalor.launcher.drawable.RedPointDrawable(this, icon);
            badge.setRedPointVisible(true);
            view.setIcon(badge);
        }
    }

    /** Leaves out of apps (a copy of the drawer's list) those hidden or in the private folder. */
    public static void adjustAppList(Context context, ArrayList apps) {
        for (int i = apps.size() - 1; i >= 0; i--) {
            ComponentName component = ((AppInfo) apps.get(i)).componentName;
            if (component != null && LauncherModel.isHidden(context, component)) {
                apps.remove(i);
            }
        }
    }

    /** The same for the app list of the count-badge app picker (ChoseNotificationAppActivity). */
    public static void prepareAppList(android.app.Activity activity, ArrayList apps) {
        adjustAppList(activity, apps);
    }

    /** A screen of the launcher came back to the front: the launcher is in use (AliveJobService). */
    public static void onActivityRestart(android.app.Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(LAST_LAUNCH_TIME_KEY, System.currentTimeMillis()).apply();
    }
}
