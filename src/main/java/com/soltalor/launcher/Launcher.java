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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.midelor.AppInfo;
import com.midelor.AppsCustomizePagedView;
import com.midelor.ItemInfo;
import com.midelor.LauncherCallbacks;
import com.midelor.allapps.AllAppsContainerView;
import com.midelor.sort.DrawerSortByFavoriteManager;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.alive.AliveJobService;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.folder.Folder2;
import com.soltalor.launcher.liveweather.ILiveWeatherView;
import com.soltalor.launcher.realweather.LiveWeatherFactory;
import com.soltalor.launcher.view.EffectContainerView;
import com.soltalor.launcher.weatherIcon.WeatherIcon;
import com.soltalor.launcher.weatherIcon.WeatherIconController;
import com.soltalor.launcher.weatherIcon.WeatherIconDrawInfo;
import com.soltalor.launcher.widget.PendingAddShortcutInfo;

import java.util.ArrayList;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.text.TextUtils;
import android.view.InflateException;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.soltalor.launcher.compat.AppWidgetManagerCompat;
import com.soltalor.launcher.model.WidgetsModel;
import com.soltalor.launcher.widget.PendingAddWidgetInfo;
import com.soltalor.launcher.widget.QuickAction;
import com.soltalor.launcher.widget.WidgetsContainerView;
import com.soltalor.launcher.widget.afastview.ClearViewIconCircle;
import com.soltalor.launcher.widget.custom.OSBasicWidget;
import com.lib.widgetbox.calendarwidget.CalendarWidgetView;

import java.util.HashMap;

import app.widget.theme.WidgetThemeConfig;

/**
 * The home screen: the desktop's pages of icons, the dock with the all-apps button, and the bars
 * around them. It shows what LauncherModel loaded and starts an app when its icon is tapped.
 */
public class Launcher extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, ActivityContext, LauncherModel.Callbacks,
        LauncherCallbacks, com.midelor.imageselect.ActivityImagePickObservable {
    /** When the Launcher was last shown (ms); AliveJobService reads it. */
    public static final String LAST_LAUNCH_TIME_KEY = "launcher_last_launch_time";
    /** The host of the all-apps button's intent (its scheme is this package). */
    private static final String ACTION_ALL_APPS = "launcher_all_apps";
    /** A widget-list shortcut's activity made the shortcut to add (addPendingItem). */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    /** The app chooser picked apps to add to a folder (returned as "pkg/cls;pkg/cls;"). */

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
        // The compose widget's gallery tile picks its image through this activity.
        registerPickObserver(this);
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
        setupSidebar();

        registerHideAndBadgeReceiver();
        setupWallpaperColors();
        startupManager = new LauncherStartupManager(this);
        startupManager.startPhase1(savedInstanceState);
        startQuickSettingUntilPolicyAccepted();
    }

    /** Startup phase 2: load the model and show its items. */
    public void runUiReadyPhase() {
        model.startLoader();
        setupLiveWeather();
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
        if (liveWeatherView != null) {
            liveWeatherView.onResume();
        }
        if (themeChanged) {
            themeChanged = false;
            applyIconTheme(com.midelor.theme.ThemeUtil.getThemePackageName(this));
        }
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
        // The dock is emptied too (but for its all-apps button), so a reload does not add its items twice.
        ViewGroup dockItems = hotseat.getLayout().getShortcutsAndWidgets();
        for (int i = dockItems.getChildCount() - 1; i >= 0; i--) {
            Object tag = dockItems.getChildAt(i).getTag();
            if (!(tag instanceof ShortcutInfo) || !isAllAppsAction(((ShortcutInfo) tag).intent)) {
                hotseat.getLayout().removeView(dockItems.getChildAt(i));
            }
        }
        for (long screenId : screenOrder) {
            workspace.insertNewScreen(screenId);
        }
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            if (item instanceof LauncherAppWidgetInfo) {
                bindAppWidget((LauncherAppWidgetInfo) item);
                continue;
            }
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
        if (liveWeatherView != null) {
            liveWeatherView.onWorkspaceRefreshed();
        }
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        getAppsView().setApps(apps);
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
        if (onLongClickForWidgets(v)) {
            return true;
        }
        // An icon of the desktop or the dock is picked up and dragged.
        if (!(v.getTag() instanceof ItemInfo) || !isDraggingEnabled() || dragController.isDragging()
                || workspace.getLayoutOfItemView(v) == null) {
            return false;
        }
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        workspace.startDrag(v);
        return true;
    }

    /**
     * Back ends a drag, or closes the open folder; else the registered callbacks (sidebar, widgets)
     * run. With none of them on, the home screen stays.
     */
    @Override
    public void onBackPressed() {
        Folder2 folder = getOpenFolder();
        if (closeLiveEffectPanel()) {
            return;
        }
        if (state == State.APPS) {
            closeAllApps(true);
        } else if (dragController.isDragging()) {
            dragController.cancelDrag();
        } else if (folder != null) {
            folder.closeFolder(true);
        } else if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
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
            if (intent.getComponent() != null) {
                DrawerSortByFavoriteManager.getInstance(this).recordLaunchAsync(intent.getComponent());
            }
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
            // The drawer goes, showing the desktop to drop on.
            getStateTransitionAnimation().transitionToState(State.APPS, Workspace.State.NORMAL_HIDDEN,
                    Workspace.State.SPRING_LOADED, workspace.getCurrentPage(), true, null);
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
        if (onWidgetActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == com.midelor.freestyle.FreeStyleWidgetView.REQUEST_CHOSE_APPS) {
            com.midelor.freestyle.FreeStyleWidgetView.onAppsChosen(this, resultCode, data);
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
     * Lets the user pick apps to add to folder in the drawer's select mode: the folder closes,
     * the drawer opens with its selection header, and its primary button adds the apps picked.
     */
    public void showAddAppsToFolder(FolderInfo folder) {
        Folder2 open = getOpenFolder();
        if (open != null) {
            open.closeFolder(false);
        }
        addAppsFolder = folder;
        showAllApps(true, AppsCustomizePagedView.ContentType.Applications, true);
        getAppsView().setSelectMode((int) folder.id);
    }

    /** Opens the app drawer. */
    public void showAllApps(boolean animated, AppsCustomizePagedView.ContentType contentType,
            boolean resetListToTop) {
        if (state == State.APPS) {
            return;
        }
        if (resetListToTop) {
            getAppsView().scrollToTop();
        }
        state = State.APPS;
        workspace.setState(Workspace.State.NORMAL_HIDDEN);
        getStateTransitionAnimation().showAppsDrawer(Workspace.State.NORMAL, animated, false);
    }

    public void showAppsCustomize(boolean animated, AppsCustomizePagedView.ContentType contentType,
            boolean resetListToTop) {
        showAllApps(animated, contentType, resetListToTop);
    }

    // ---- The app drawer ----

    private AllAppsContainerView appsView;
    private LauncherStateTransitionAnimation stateTransitionAnimation;
    private AllAppsTransitionController allAppsController;
    /** Told of installed packages: the drawer lists them, and its new-apps row records them. */
    private final android.content.BroadcastReceiver packageAddedReceiver =
            new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            onPackageAdded(data.getSchemeSpecificPart());
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, filter);
        androidx.core.content.ContextCompat.registerReceiver(this, applyThemeReceiver,
                new android.content.IntentFilter(ACTION_APPLY_THEME), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        androidx.core.content.ContextCompat.registerReceiver(this, exitReceiver,
                new android.content.IntentFilter(ACTION_EXIT_LAUNCHER), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageAddedReceiver);
        unregisterReceiver(hideAndBadgeReceiver);
        unregisterReceiver(applyThemeReceiver);
        unregisterReceiver(exitReceiver);
        unregisterPickObserver();
        com.midelor.util.WallpaperChangeUtil.removeWallpaperChangeListener(wallpaperColorListener);
        com.midelor.util.wallpaper.DrawerColorAdapterManager.clearAdapter();
        super.onDestroy();
    }

    /** packageName was installed: the apps are loaded again, and its activities recorded as new. */
    void onPackageAdded(String packageName) {
        model.forceReload();
        ArrayList<ComponentName> components = new ArrayList<>();
        ArrayList<Long> installed = new ArrayList<>();
        for (AppInfo app : model.allAppsList.data) {
            if (app.componentName.getPackageName().equals(packageName)) {
                components.add(app.componentName);
                // Not 1: a new app, not launched yet (a launch stores 1).
                installed.add(0L);
            }
        }
        if (!components.isEmpty()) {
            DrawerSortByFavoriteManager.getInstance(this).insertOrUpdateInstallAsync(components, installed);
        }
    }

    /** The drawer (all apps, its search and its styles). */
    public AllAppsContainerView getAppsView() {
        if (appsView == null) {
            appsView = findViewById(R.id.m);
        }
        return appsView;
    }

    LauncherStateTransitionAnimation getStateTransitionAnimation() {
        if (stateTransitionAnimation == null) {
            allAppsController = new AllAppsTransitionController(this);
            stateTransitionAnimation = new LauncherStateTransitionAnimation(this, allAppsController);
        }
        return stateTransitionAnimation;
    }

    /** The dock's all-apps button, where the drawer's reveal starts and ends. */
    public View getAllAppsButton() {
        if (hotseat == null) {
            return null;
        }
        android.view.ViewGroup icons = hotseat.getLayout().getShortcutsAndWidgets();
        for (int i = 0; i < icons.getChildCount(); i++) {
            View child = icons.getChildAt(i);
            if (child.getTag() instanceof ShortcutInfo
                    && isAllAppsAction(((ShortcutInfo) child.getTag()).intent)) {
                return child;
            }
        }
        return null;
    }

    /** Where the drawer's reveal anchors without a button to start from: the dock. */
    public View getRevealAnchorView() {
        return hotseat;
    }

    /** How the drawer was opened, for the analytics event. */
    public String getEventSource() {
        return "launcher";
    }

    /** What the drawer and the edit mode cover: desktop, dock, page indicator and search bar. */
    private View[] homeScreenViews() {
        return new View[] {workspace, hotseat, getPageIndicators(), searchDropTargetBar};
    }

    /**
     * Fades the desktop, its dock, page indicator and search bar out (NORMAL_HIDDEN,
     * OVERVIEW_HIDDEN) or in.
     * Not animated, the change is made now and null is returned.
     */
    Animator createWorkspaceStateAnimation(Workspace.State toState, int toPage, boolean animated,
            java.util.HashMap<View, Integer> layerViews) {
        float alpha = toState == Workspace.State.NORMAL_HIDDEN
                || toState == Workspace.State.OVERVIEW_HIDDEN ? 0f : 1f;
        View[] views = homeScreenViews();
        if (!animated) {
            for (View v : views) {
                if (v != null) {
                    v.setAlpha(alpha);
                }
            }
            return null;
        }
        android.animation.AnimatorSet set = LauncherAnimUtils.createAnimatorSet();
        for (View v : views) {
            if (v != null) {
                set.play(ObjectAnimator.ofFloat(v, View.ALPHA, v.getAlpha(), alpha));
            }
        }
        set.setDuration(getResources().getInteger(R.integer.config_revealDuration));
        return set;
    }

    /**
     * The drawer is shown or hidden: the desktop, dock, page indicator and search bar under it
     * are hidden while it shows.
     */
    void onAppsViewVisibilityChanged(boolean visible, boolean animated, boolean fromButton) {
        int visibility = visible ? View.INVISIBLE : View.VISIBLE;
        for (View v : homeScreenViews()) {
            v.setVisibility(visibility);
            if (!visible) {
                v.setAlpha(1f);
            }
        }
    }

    @Override
    public void closeAllApps(boolean animated) {
        if (state != State.APPS) {
            return;
        }
        getStateTransitionAnimation().transitionToState(State.APPS, Workspace.State.NORMAL_HIDDEN,
                Workspace.State.NORMAL, workspace.getCurrentPage(), animated, null);
        state = State.WORKSPACE;
        workspace.setState(Workspace.State.NORMAL);
    }

    @Override
    public void onClickCallback(View view) {
        if (view.getTag() instanceof AppInfo) {
            AppInfo app = (AppInfo) view.getTag();
            startActivitySafely(view, app.getIntent(), app);
        }
    }

    /**
     * A drawer icon is picked up: the drawer closes (spring-loaded mode) and the app can be
     * dropped on the desktop or the dock, where a shortcut to it is added.
     */
    @Override
    public void onLongClickCallback(View view) {
        if (!(view.getTag() instanceof AppInfo) || !isDraggingEnabled() || dragController.isDragging()) {
            return;
        }
        workspace.beginDragShared(view, drawerDragSource);
        enterSpringLoadedDragMode();
    }

    /** Where a drag from the drawer comes from: a failed drop opens the drawer again. */
    private final DragSource drawerDragSource = new DragSource() {
        @Override
        public boolean supportsFlingToDelete() {
            return false;
        }

        @Override
        public boolean supportsAppInfoDropTarget() {
            return true;
        }

        @Override
        public boolean supportsDeleteDropTarget() {
            return false;
        }

        @Override
        public boolean supportsToDesktopDrop() {
            return false;
        }

        @Override
        public float getIntrinsicIconScaleFactor() {
            return 1f;
        }

        @Override
        public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
                boolean success) {
            exitSpringLoadedDragModeDelayed(success, 300, success ? null : () -> {
                state = State.WORKSPACE;
                showAllApps(true, AppsCustomizePagedView.ContentType.Applications, false);
            });
        }
    };

    /** Select mode's primary button: the apps picked go into the folder they were picked for. */
    @Override
    public void onPrimarySelectionAction(java.util.List apps) {
        FolderInfo folder = addAppsFolder;
        addAppsFolder = null;
        if (folder != null) {
            FolderIcon folderIcon = workspace.getFolderIconForId(folder.id);
            for (AppInfo app : (java.util.List<AppInfo>) apps) {
                ShortcutInfo info = new ShortcutInfo(app);
                if (folderIcon != null) {
                    folderIcon.addShortcut(info);
                } else {
                    folder.add(info, false);
                }
            }
        }
        getAppsView().exitSelectMode();
        closeAllApps(true);
    }

    /** Select mode's secondary button: nothing is added. */
    @Override
    public void onSecondarySelectionAction(java.util.List apps) {
        addAppsFolder = null;
        getAppsView().exitSelectMode();
        closeAllApps(true);
    }

    @Override
    public void openDesktopSettings() {
        com.soltalor.launcher.setting.pref.SettingsActivity.startSettingsActivityWithTitle(this,
                com.soltalor.launcher.setting.pref.fragments.DesktopPreferences.class.getName());
    }

    @Override
    public void openDrawerSettings() {
        com.soltalor.launcher.setting.pref.SettingsActivity.startSettingsActivityWithTitle(this,
                com.soltalor.launcher.setting.pref.fragments.DrawerPreferences.class.getName());
    }

    /** The top menu's popup opens by itself. */
    @Override
    public void onTopMenuClick() {
    }

    /** The search bar's action button searches the web. */
    @Override
    public void onSearchBarActionClick() {
        startActivitySafely(null, new Intent(Intent.ACTION_WEB_SEARCH), null);
    }

    @Override
    public void onSortMenuDesktopSettingsClick() {
        openDesktopSettings();
    }

    @Override
    public void onSortMenuDrawerSettingsClick() {
        openDrawerSettings();
    }

    @Override
    public void onFloatingMenuPrimaryAction() {
        openDesktopSettings();
    }

    @Override
    public void onFloatingMenuSecondaryAction() {
        openDrawerSettings();
    }

    /** No wallpaper is handed over: the blurred background is made from the current one. */
    @Override
    public Bitmap getWallpaperSource() {
        return null;
    }

    @Override
    public int getBlurLevel() {
        return 25;
    }

    /** A prime user gets no ads, as if they were all loaded. */
    @Override
    public boolean isAdsLoaded() {
        return adsRemoved;
    }

    // ---- Sidebar: the side panel of cards, opened by a swipe right from the left edge ----

    private com.soltalor.launcher.slidingmenu.lib.SlidingMenu slidingMenu;
    private com.soltalor.launcher.slidingmenu.SampleListFragment sidebarFragment;

    /**
     * Puts the desktop (the drag layer) above the sidebar's menu frame, with the card list
     * fragment in that frame. Opening the sidebar loads and starts its cards and closing it stops
     * them; the dim layer under the cards follows the drag; Back closes it. While it is open the
     * cards stop and start again with the Launcher. The setting "side bar" allows the swipe.
     */
    private void setupSidebar() {
        android.view.ViewGroup root = findViewById(android.R.id.content);
        root.removeView(dragLayer);
        slidingMenu = new com.soltalor.launcher.slidingmenu.lib.SlidingMenu(this);
        slidingMenu.setMenu(getLayoutInflater().inflate(R.layout.sliding_bar_menu_frame, slidingMenu, false));
        slidingMenu.setContent(dragLayer);
        root.addView(slidingMenu);
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        sidebarFragment = (com.soltalor.launcher.slidingmenu.SampleListFragment) fm.findFragmentById(R.id.sidebar_menu_frame);
        if (sidebarFragment == null) {
            sidebarFragment = new com.soltalor.launcher.slidingmenu.SampleListFragment();
            fm.beginTransaction().replace(R.id.sidebar_menu_frame, sidebarFragment).commit();
        }
        final androidx.activity.OnBackPressedCallback closeOnBack = new androidx.activity.OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                slidingMenu.showContent(true);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, closeOnBack);
        slidingMenu.setOnOpenedListener(() -> {
            closeOnBack.setEnabled(true);
            sidebarFragment.refreshContainers();
        });
        slidingMenu.setOnClosedListener(() -> {
            closeOnBack.setEnabled(false);
            sidebarFragment.scrollToTop();
        });
        slidingMenu.setOnScrollListener(scrollX -> sidebarFragment.updateBackgroundAlpha(scrollX));
        getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onStart(androidx.lifecycle.LifecycleOwner owner) {
                slidingMenu.setSlidingEnabled(com.soltalor.launcher.settings.SettingData.isSideBarEnabled(Launcher.this));
                if (slidingMenu.isMenuShowing()) {
                    sidebarFragment.refreshContainers();
                }
            }

            @Override
            public void onStop(androidx.lifecycle.LifecycleOwner owner) {
                if (slidingMenu.isMenuShowing()) {
                    sidebarFragment.scrollToTop();
                }
            }
        });
    }

    /** The sidebar's host: the desktop above, the card list under it. */
    public com.soltalor.launcher.slidingmenu.lib.SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    // ---- Live weather over the workspace, and the live effect panel ----

    /** The scene of today's weather over the workspace (LiveWeatherFactory), or null for none. */
    private ILiveWeatherView liveWeatherView;
    /** The live effect picker while it is open, or null. */
    private EffectContainerView liveEffectPanel;

    /**
     * Adds the scene of today's weather full-size over the workspace, once the icons are bound;
     * it asks about them through the icon callback, which must be set before it is shown.
     */
    private void setupLiveWeather() {
        if (liveWeatherView != null) {
            return;
        }
        liveWeatherView = LiveWeatherFactory.createView(this);
        if (liveWeatherView == null) {
            return;
        }
        liveWeatherView.setIconCallBack(new LiveWeatherIconCallBack());
        dragLayer.addView((View) liveWeatherView, dragLayer.indexOfChild(workspace) + 1,
                new DragLayer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The live weather scene shown over the workspace, or null. */
    public ILiveWeatherView getLiveWeatherView() {
        return liveWeatherView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveWeatherView != null) {
            liveWeatherView.onPause();
        }
    }

    /** The workspace pages moved by dx pixels (to the right when > 0), or came to rest (0). */
    void onWorkspaceScroll(int dx) {
        if (liveWeatherView != null) {
            liveWeatherView.setScrollSpeed(dx);
        }
    }

    /** The workspace pages were flung at velocity pixels per second. */
    void onWorkspaceFling(int velocity) {
        if (liveWeatherView != null) {
            liveWeatherView.setScrollVelocity(velocity);
        }
    }

    /**
     * Opens the live effect picker at the bottom of the screen; the effect it picks goes to the
     * effect view over the workspace (R.id.w2). Back closes it.
     */
    public void showLiveEffectPanel() {
        if (liveEffectPanel != null) {
            return;
        }
        // EffectContainerView takes its context for the Launcher.
        liveEffectPanel = (EffectContainerView) LayoutInflater.from(this)
                .inflate(R.layout.effect_view, dragLayer, false);
        dragLayer.addView(liveEffectPanel);
    }

    /**
     * Closes the live effect picker: an effect past the free ones, only previewed, gives way to
     * the last free one and the prime screen opens (EffectContainerView.applyPendingEffect).
     * Returns false when it was not open.
     */
    public boolean closeLiveEffectPanel() {
        if (liveEffectPanel == null) {
            return false;
        }
        EffectContainerView panel = liveEffectPanel;
        liveEffectPanel = null;
        dragLayer.removeView(panel);
        panel.applyPendingEffect();
        return true;
    }

    /**
     * The screen rectangle of icon's image (its top compound drawable), or of the whole view
     * when it has none.
     */
    private static Rect getIconImageRect(WeatherIcon icon) {
        int[] location = new int[2];
        icon.getLocationOnScreen(location);
        Drawable image = icon.getCompoundDrawables()[1];
        if (image == null) {
            return new Rect(location[0], location[1], location[0] + icon.getWidth(),
                    location[1] + icon.getHeight());
        }
        Rect bounds = image.getBounds();
        int left = location[0] + getIconImageLeft(icon, bounds.width());
        int top = location[1] + icon.getPaddingTop();
        return new Rect(left, top, left + bounds.width(), top + bounds.height());
    }

    /** Where a TextView draws its top drawable of that width: centred between the paddings. */
    private static int getIconImageLeft(WeatherIcon icon, int width) {
        return icon.getCompoundPaddingLeft() + (icon.getWidth() - icon.getCompoundPaddingLeft()
                - icon.getCompoundPaddingRight() - width) / 2;
    }

    /**
     * What the weather scene asks about the icons (from its GL thread): the hotseat and workspace
     * icons WeatherIconController keeps, and the state of the workspace.
     */
    private class LiveWeatherIconCallBack implements ILiveWeatherView.IconCallBack {
        private final WeatherIconController icons = WeatherIconController.getInstance();

        @Override
        public int getIconCount() {
            return icons.getIconCount();
        }

        @Override
        public ArrayList<Rect> getIconRects() {
            return icons.getIconRects();
        }

        @Override
        public WeatherIconDrawInfo getIconInfo(int index, int container) {
            return icons.getIconInfo(index);
        }

        @Override
        public void removeIcon(int index, int container) {
            icons.removeIcon(index);
        }

        /** The image of the icon on screen under (x, y), or null. */
        private Rect findIconImage(int x, int y) {
            for (WeatherIcon icon : icons.getShownIcons()) {
                Rect rect = getIconImageRect(icon);
                if (rect.contains(x, y)) {
                    return rect;
                }
            }
            return null;
        }

        @Override
        public int[] getIconMargins(int x, int y) {
            Rect rect = findIconImage(x, y);
            return rect == null ? null
                    : new int[]{x - rect.left, y - rect.top, rect.right - x, rect.bottom - y};
        }

        @Override
        public boolean isIconAt(int x, int y) {
            return findIconImage(x, y) != null;
        }

        /**
         * Reads the icon's image: for each pixel column of the view, the row (from the view's
         * top) of the image's topmost pixel that is not transparent.
         */
        @Override
        public int[] getIconProfile(int index) {
            ArrayList<WeatherIcon> shown = icons.getShownIcons();
            if (index < 0 || index >= shown.size()) {
                return null;
            }
            WeatherIcon icon = shown.get(index);
            Drawable image = icon.getCompoundDrawables()[1];
            if (image == null || icon.getWidth() <= 0 || image.getBounds().isEmpty()) {
                return null;
            }
            int width = image.getBounds().width();
            int height = image.getBounds().height();
            // The icon bitmap itself; any other drawable is drawn into one.
            Bitmap bitmap = image instanceof FastBitmapDrawable
                    ? ((FastBitmapDrawable) image).getBitmap() : null;
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(-image.getBounds().left, -image.getBounds().top);
                image.draw(canvas);
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int[] profile = new int[icon.getWidth()];
            java.util.Arrays.fill(profile, -1);
            int left = getIconImageLeft(icon, width);
            for (int column = 0; column < width; column++) {
                int x = left + column;
                if (x < 0 || x >= profile.length) {
                    continue;
                }
                int bitmapX = column * bitmap.getWidth() / width;
                for (int row = 0; row < height; row++) {
                    int bitmapY = row * bitmap.getHeight() / height;
                    if (Color.alpha(pixels[bitmapY * bitmap.getWidth() + bitmapX]) != 0) {
                        profile[x] = icon.getPaddingTop() + row;
                        break;
                    }
                }
            }
            return profile;
        }

        @Override
        public boolean isReady() {
            return workspace.isShown() && workspace.isLaidOut();
        }

        @Override
        public boolean isBusy() {
            return dragController.isDragging() || workspace.getState() != Workspace.State.NORMAL;
        }

        @Override
        public boolean isHidden() {
            return state != State.WORKSPACE || getOpenFolder() != null;
        }

        @Override
        public boolean isAnimating() {
            return workspace.isSwitchingState();
        }

        /** The model binds on the main thread in one go (LauncherModel.startLoader). */
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public boolean isScrolling() {
            return workspace.isPageMoving();
        }

        /** Drops run down the icons whenever the scene rains. */
        @Override
        public boolean isIconDropEnabled() {
            return true;
        }

        /** The rectangles are read from the icons on each call, so they are always current. */
        @Override
        public void refresh() {
        }

        @Override
        public int getPaddingBottom() {
            return hotseat.getHeight();
        }

        /** The workspace takes the touch while its pages move or an item is dragged. */
        @Override
        public boolean isTouchEnabled() {
            return isScrolling() || isBusy();
        }
    }

    /**
     * First run: until the user accepts the privacy policy (LauncherClings), the Launcher opens the
     * quick-setting wizard with its policy panel in front. "Yes" there records the acceptance, so
     * later starts go straight to the home screen; "No" closes it and broadcasts the exit.
     */
    private void startQuickSettingUntilPolicyAccepted() {
        if (!LauncherClings.isPolicyAccepted(this)
                && !com.soltalor.launcher.quicksetting.QuickSettingActivity.isRunning) {
            com.soltalor.launcher.quicksetting.QuickSettingActivity.startWithPolicy(this, true, 0);
        }
    }

    // ---- Gesture actions (GestureActionUtil) and the gesture chooser's app list ----

    /**
     * What the status bar was opened for by a gesture when the newer call failed (1008: the
     * notification panel through the older expand call); 0 when nothing is pending.
     */
    public int pendingStatusBarAction;

    /** Leaves out of apps (AppInfo) the apps the user hid (the hide-apps list of packages). */
    public static void filterApps(Context context, ArrayList apps) {
        String hidden = com.soltalor.launcher.settings.SettingData.getHideApps(context);
        for (int i = apps.size() - 1; i >= 0; i--) {
            ComponentName component = ((AppInfo) apps.get(i)).componentName;
            if (component != null && hidden.contains(component.getPackageName() + ";")) {
                apps.remove(i);
            }
        }
    }

    /**
     * True when component is the home screen itself: it shows already, so nothing is started.
     * Any other component (or none) is left to the caller to start.
     */
    public static boolean handleInternalComponent(Context context, ComponentName component) {
        return component != null && component.equals(new ComponentName(context, Launcher.class));
    }

    /** The component of the activity the Launcher started last. */
    private ComponentName lastStartedComponent;

    @Override
    public void startActivity(Intent intent, Bundle options) {
        lastStartedComponent = intent.getComponent();
        super.startActivity(intent, options);
    }

    /** An app was started by a gesture: it counts as launched, as one started from the drawer. */
    public static void onAppLaunched(Context context) {
        Launcher launcher = getLauncher(context);
        DrawerSortByFavoriteManager.getInstance(launcher).recordLaunchAsync(launcher.lastStartedComponent);
    }

    /** Action 8: turns the screen off and locks it, if the system lets the launcher do so. */
    public void lockScreen() {
        try {
            ((android.app.admin.DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.lock_screen_not_allowed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Action 16 (the two-finger swipe up by default): opens the sidebar. */
    public void handleSpecialGesture() {
        if (slidingMenu != null) {
            slidingMenu.showMenu(true);
        }
    }

    /** Before the notification panel is pulled down: a status bar the user hid is shown for it. */
    public void prepareStatusBarExpand() {
        pendingStatusBarAction = 0;
        if (com.soltalor.launcher.settings.SettingData.isNotificationBarHidden(this)) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Before the search screen opens: an open folder is closed, so the desktop shows behind. */
    public void prepareForSearch() {
        Folder2 folder = getOpenFolder();
        if (folder != null) {
            folder.closeFolder(true);
        }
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

    /**
     * Picks the desktop and drawer label colours (black or white) that read best on the wallpaper
     * each time it changes; the view model stores them in the settings the labels read.
     */
    private com.soltalor.launcher.viewmodel.WallpaperColorViewModel wallpaperColorViewModel;
    /** Held here: WallpaperChangeUtil keeps its listeners weakly. */
    private final com.midelor.util.WallpaperChangeUtil.WallpaperChangeListener wallpaperColorListener =
            () -> wallpaperColorViewModel.onWallpaperChanged();

    private void setupWallpaperColors() {
        wallpaperColorViewModel = new androidx.lifecycle.ViewModelProvider(this,
                new androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(com.soltalor.launcher.viewmodel.WallpaperColorViewModel.class);
        com.midelor.util.wallpaper.DrawerColorAdapterManager.setCurrentAdapter(wallpaperColorViewModel);
        com.midelor.util.WallpaperChangeUtil.addWallpaperChangeListener(this, wallpaperColorListener);
    }

    /** A screen of the launcher came back to the front: the launcher is in use (AliveJobService). */
    public static void onActivityRestart(android.app.Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(LAST_LAUNCH_TIME_KEY, System.currentTimeMillis()).apply();
    }

    // ---- Icon themes ----

    /** Sent (to this package) by the theme store and the icon-pack list when a theme is applied. */
    public static final String ACTION_APPLY_THEME = "ACTION_APPLY_THEME";

    private final android.content.BroadcastReceiver applyThemeReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyIconTheme(intent.getStringExtra("EXTRA_THEME_PKG"));
        }
    };

    /** The icon cache takes the theme package (icon pack) and the apps and items bind again. */
    private void applyIconTheme(String themePackage) {
        com.midelor.IconCache iconCache = LauncherAppState.getInstance(this).getIconCache();
        iconCache.resetIconCache();
        iconCache.setThemePackage(themePackage);
        model.forceReload();
    }

    // ---- Widgets: the picker, placing widgets, a placed widget's popup ----

    /** The system asked the user to let the launcher bind a widget. */
    private static final int REQUEST_BIND_APPWIDGET = 11;
    /** A widget's configuration activity ran before it is placed. */
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    /** The id the memory-boost widget is stored under (it has no provider). */
    public static final int BOOST_WIDGET_ID = 8084;
    /** The id the default layout's weather widget is stored under (without its provider). */
    public static final int WEATHER_WIDGET_ID = 8083;
    /** Calendar access, asked for by the calendar widgets. */
    private static final int REQUEST_READ_CALENDAR = 3002;
    /** The popup's Remove action; its colours are 0..9 and 100 is its dismissal. */
    private static final int WIDGET_ACTION_REMOVE = 10;
    /** The clock free-style widget's popup button: its template sheet. */
    private static final int WIDGET_ACTION_TEMPLATES = 11;
    /** The geometry clock's popup button: its settings screen. */
    private static final int WIDGET_ACTION_SETTINGS = 12;
    /** The theme screen of the calendar widgets (the popup's theme button opens it). */
    private static final String CLOCK_CALENDAR_THEME_ACTIVITY =
            "com.lib.widgetbox.clockcalenderwidget.ClockCalenderThemeActivity";
    /** Own widgets listed with the system's providers, by descriptor class name. */
    private static final HashMap<String, CustomAppWidget> sCustomAppWidgets = new HashMap<>();

    private LauncherAppWidgetHost appWidgetHost;
    private WidgetsContainerView widgetsView;
    private View widgetsButton;
    /** A dropped widget waiting for the bind permission or its configuration. */
    private PendingAddWidgetInfo pendingAddWidget;
    private int pendingAppWidgetId = -1;
    /** Back closes the widget picker and the edit mode. */
    private OnBackPressedCallback widgetsBackCallback;

    public static HashMap<String, CustomAppWidget> getCustomAppWidgets() {
        return sCustomAppWidgets;
    }

    /** The host of the placed widgets; it listens for their updates while the Launcher lives. */
    public LauncherAppWidgetHost getAppWidgetHost() {
        if (appWidgetHost == null) {
            appWidgetHost = new LauncherAppWidgetHost(this);
            appWidgetHost.startListening();
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    appWidgetHost.stopListening();
                }
            });
        }
        return appWidgetHost;
    }

    /** Shows a stored widget; one whose provider is gone is left out. */
    private void bindAppWidget(LauncherAppWidgetInfo item) {
        if (item.isCustomWidget() && item.providerName == null && item.appWidgetId != WEATHER_WIDGET_ID) {
            if (item.appWidgetId == BOOST_WIDGET_ID) {
                bindBoostWidget(item);
            }
            return;
        }
        LauncherAppWidgetProviderInfo info;
        if (item.isCustomWidget()) {
            info = item.providerName == null ? new LauncherAppWidgetProviderInfo(this,
                    new com.soltalor.launcher.widget.custom.WeatherWidget()) : getCustomWidgetInfo(item.providerName);
        } else {
            AppWidgetProviderInfo bound = AppWidgetManagerCompat.getInstance(this)
                    .getAppWidgetInfo(item.appWidgetId);
            info = bound == null ? null : LauncherAppWidgetProviderInfo.fromProviderInfo(this, bound);
        }
        if (info == null) {
            return;
        }
        View view = createAppWidgetView(item, info);
        if (view != null) {
            workspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                    item.spanX, item.spanY);
        }
    }

    /** The memory-boost widget: its gauge styled as a desktop icon, in a widget frame. */
    private void bindBoostWidget(LauncherAppWidgetInfo item) {
        LauncherAppWidgetHostView hostView = new LauncherAppWidgetHostView(this);
        hostView.addView(new ClearViewIconCircle(this));
        hostView.setPadding(0, 0, 0, 0);
        hostView.setTag(item);
        item.hostView = hostView;
        workspace.addInScreen(hostView, item.container, item.screenId, item.cellX, item.cellY,
                item.spanX, item.spanY);
    }

    /** The descriptor of an own widget, by the class name its provider holds. */
    private LauncherAppWidgetProviderInfo getCustomWidgetInfo(ComponentName provider) {
        CustomAppWidget widget = sCustomAppWidgets.get(provider.getClassName());
        if (widget == null) {
            try {
                Class<?> cls = Class.forName(provider.getClassName());
                try {
                    widget = (CustomAppWidget) cls.getConstructor(Context.class).newInstance(this);
                } catch (NoSuchMethodException e) {
                    widget = (CustomAppWidget) cls.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        }
        return new LauncherAppWidgetProviderInfo(this, widget);
    }

    /** The view of item, tagged with it; null when an own widget's view is not in the build. */
    private AppWidgetHostView createAppWidgetView(LauncherAppWidgetInfo item,
            LauncherAppWidgetProviderInfo info) {
        AppWidgetHostView hostView;
        try {
            hostView = getAppWidgetHost().createWidgetView(this, item.appWidgetId, info);
        } catch (InflateException e) {
            return null;
        }
        hostView.setTag(item);
        item.hostView = hostView;
        return hostView;
    }

    /**
     * Places the widget info (dropped from the picker) at cell of page screenId (span, when given,
     * overrides its size): an own widget at once, a system one once bound (and configured).
     */
    public void addAppWidgetFromDrop(PendingAddWidgetInfo info, long container, long screenId,
            int[] cell, int[] span) {
        info.container = container;
        info.screenId = screenId;
        info.cellX = cell[0];
        info.cellY = cell[1];
        if (span != null) {
            info.spanX = span[0];
            info.spanY = span[1];
        }
        int appWidgetId = getAppWidgetHost().allocateAppWidgetId();
        if (info.info.isCustomWidget) {
            completeAddAppWidget(appWidgetId, info);
        } else if (AppWidgetManagerCompat.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId,
                info.info, null)) {
            configureOrAddAppWidget(appWidgetId, info);
        } else {
            pendingAddWidget = info;
            pendingAppWidgetId = appWidgetId;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.componentName);
            try {
                startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
            } catch (ActivityNotFoundException | SecurityException e) {
                pendingAddWidget = null;
                getAppWidgetHost().deleteAppWidgetId(appWidgetId);
                Toast.makeText(this, R.string.widget_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A bound system widget: its configuration activity runs first when it has one. */
    private void configureOrAddAppWidget(int appWidgetId, PendingAddWidgetInfo info) {
        if (info.info.configure == null) {
            completeAddAppWidget(appWidgetId, info);
            return;
        }
        pendingAddWidget = info;
        pendingAppWidgetId = appWidgetId;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info.info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        try {
            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
        } catch (ActivityNotFoundException | SecurityException e) {
            pendingAddWidget = null;
            getAppWidgetHost().deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.widget_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the widget on the desktop and stores it. */
    private void completeAddAppWidget(int appWidgetId, PendingAddWidgetInfo pending) {
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(appWidgetId, pending.componentName);
        item.itemType = pending.itemType;
        item.spanX = pending.spanX;
        item.spanY = pending.spanY;
        item.minSpanX = pending.minSpanX;
        item.minSpanY = pending.minSpanY;
        item.title = pending.title;
        item.container = pending.container;
        item.screenId = pending.screenId;
        item.cellX = pending.cellX;
        item.cellY = pending.cellY;
        if (pending.info.customWidget instanceof com.soltalor.launcher.widget.custom.ComposeWidget) {
            // A compose widget starts with the built-in layout it was listed with
            WidgetThemeConfig.Companion.saveWidgetType(this, appWidgetId,
                    ((com.soltalor.launcher.widget.custom.ComposeWidget) pending.info.customWidget).internalWidgetType);
        }
        View view = createAppWidgetView(item, pending.info);
        if (view == null) {
            getAppWidgetHost().deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.widget_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        LauncherModel.addItemToDatabase(this, item, pending.container, pending.screenId,
                pending.cellX, pending.cellY);
        LauncherModel.dataModel.itemsById.put(item.id, item);
        LauncherModel.dataModel.items.add(item);
        workspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                item.spanX, item.spanY);
    }

    /** Takes a placed widget off the desktop, with its id and its stored style. */
    public void removeAppWidget(LauncherAppWidgetInfo item) {
        if (item.hostView != null) {
            CellLayout layout = workspace.getParentCellLayoutForView(item.hostView);
            if (layout != null) {
                layout.removeView(item.hostView);
            }
        }
        LauncherModel.deleteItemFromDatabase(this, item);
        getAppWidgetHost().deleteAppWidgetId(item.appWidgetId);
        WidgetThemeConfig.Companion.removeWidgetType(this, item.appWidgetId);
    }

    private boolean onWidgetActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BIND_APPWIDGET && requestCode != REQUEST_CREATE_APPWIDGET) {
            return false;
        }
        PendingAddWidgetInfo pending = pendingAddWidget;
        int appWidgetId = pendingAppWidgetId;
        pendingAddWidget = null;
        if (pending == null) {
            return true;
        }
        if (resultCode != RESULT_OK) {
            getAppWidgetHost().deleteAppWidgetId(appWidgetId);
        } else if (requestCode == REQUEST_BIND_APPWIDGET) {
            configureOrAddAppWidget(appWidgetId, pending);
        } else {
            completeAddAppWidget(appWidgetId, pending);
        }
        return true;
    }

    /**
     * A long press on a placed widget shows its popup; on an empty part of a desktop page it
     * opens the edit mode (pages shrunk, the edit bar with the widgets button).
     */
    private boolean onLongClickForWidgets(View v) {
        if (v.getTag() instanceof LauncherAppWidgetInfo && v instanceof AppWidgetHostView) {
            showWidgetQuickAction((AppWidgetHostView) v, (LauncherAppWidgetInfo) v.getTag());
            return true;
        }
        if (v instanceof CellLayout && !((CellLayout) v).isHotseat() && state == State.WORKSPACE
                && workspace.getState() == Workspace.State.NORMAL) {
            showOverviewMode(true);
            return true;
        }
        return false;
    }

    /** The popup of a placed widget: colours and styles for the own widgets, and Remove. */
    private void showWidgetQuickAction(AppWidgetHostView hostView, LauncherAppWidgetInfo item) {
        View widget = item.isCustomWidget() && hostView.getChildCount() > 0
                ? hostView.getChildAt(0) : hostView;
        int[] loc = new int[2];
        hostView.getLocationOnScreen(loc);
        Rect rect = new Rect(loc[0], loc[1], loc[0] + hostView.getWidth(), loc[1] + hostView.getHeight());
        QuickAction quickAction = new QuickAction(this, item, rect, widget, widgetActionListener);
        if (widget instanceof OSBasicWidget) {
            quickAction.setupContent(widget);
        }
        if (widget instanceof com.soltalor.launcher.widget.custom.ClockFreeStyleView) {
            quickAction.addAction(WIDGET_ACTION_TEMPLATES, R.drawable.widget_action_templates,
                    R.string.widget_action_templates);
        }
        if (widget instanceof com.soltalor.launcher.widget.custom.GeometryClockView) {
            quickAction.addAction(WIDGET_ACTION_SETTINGS, R.drawable.widget_action_settings,
                    R.string.widget_action_settings);
        }
        quickAction.addAction(WIDGET_ACTION_REMOVE, R.drawable.widget_action_remove,
                R.string.widget_action_remove);
        quickAction.show();
    }

    private final QuickAction.onActionListener widgetActionListener = new QuickAction.onActionListener() {
        /** A style was chosen: it is stored for the widget and shown. */
        @Override
        public void onActionSelected(QuickAction quickAction, String type, View widget, Object data) {
            LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) data;
            quickAction.hide();
            if (TextUtils.isEmpty(type)) {
                // The calendar widgets' theme button.
                Intent intent = new Intent().setClassName(Launcher.this, CLOCK_CALENDAR_THEME_ACTIVITY)
                        .putExtra("widget_id", item.appWidgetId)
                        .putExtra("widget_type", WidgetThemeConfig.Companion.getWidgetType(
                                Launcher.this, item.appWidgetId));
                startActivitySafely(widget, intent, item);
                return;
            }
            WidgetThemeConfig.Companion.saveWidgetType(Launcher.this, item.appWidgetId, type);
            if (widget instanceof OSBasicWidget) {
                OSBasicWidget view = (OSBasicWidget) widget;
                view.setColorName(type);
                view.onColorsLoaded(WidgetThemeConfig.Companion.findColorScheme(Launcher.this,
                        item.appWidgetId));
            }
        }

        /** A colour (0..9) is stored for the widget and applied; Remove takes it away. */
        @Override
        public void onActionClicked(QuickAction quickAction, int actionId, View widget, Object data) {
            LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) data;
            ArrayList<ArrayList<Integer>> schemes = WidgetThemeConfig.Companion.getColorSchemes();
            if (actionId == WIDGET_ACTION_REMOVE) {
                removeAppWidget(item);
            } else if (actionId == WIDGET_ACTION_TEMPLATES) {
                quickAction.hide();
                com.soltalor.launcher.widget.custom.ClockFreeStyleReqUtil.INSTANCE.showFreeStyleDialog(
                        (com.soltalor.launcher.widget.custom.ClockFreeStyleView) widget, Launcher.this, dragLayer);
            } else if (actionId == WIDGET_ACTION_SETTINGS) {
                quickAction.hide();
                // The settings screen hands its saved style to this view
                com.soltalor.launcher.widget.custom.GeometryClockView.pendingPermissionView =
                        (com.soltalor.launcher.widget.custom.GeometryClockView) widget;
                com.soltalor.launcher.widget.custom.GeometryClockSettingActivity.Companion.start(
                        Launcher.this, item.appWidgetId);
            } else if (actionId >= 0 && actionId < schemes.size() && widget instanceof OSBasicWidget) {
                WidgetThemeConfig.Companion.saveWidgetColor(Launcher.this, item.appWidgetId,
                        schemes.get(actionId).get(0));
                ((OSBasicWidget) widget).onColorsLoaded(schemes.get(actionId));
            }
        }
    };

    private void enableWidgetsBackCallback(boolean enabled) {
        if (widgetsBackCallback == null) {
            widgetsBackCallback = new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    showWorkspace(true);
                }
            };
            getOnBackPressedDispatcher().addCallback(this, widgetsBackCallback);
        }
        widgetsBackCallback.setEnabled(enabled);
    }

    /** Edit mode: the pages shrink and the edit bar (with its widgets button) shows. */
    public void showOverviewMode(boolean animated) {
        overviewPanel.setVisibility(View.VISIBLE);
        workspace.showOverviewMode(true);
        getWidgetsButton();
        enableWidgetsBackCallback(true);
    }

    /** The edit bar's button that opens the widget picker. */
    public View getWidgetsButton() {
        if (widgetsButton == null) {
            ViewGroup bar = overviewPanel.findViewById(R.id.edit_mode_button_bar);
            widgetsButton = LayoutInflater.from(this).inflate(R.layout.overview_widgets_button, bar, false);
            widgetsButton.setOnClickListener(v -> showWidgetsView(true, true));
            bar.addView(widgetsButton);
        }
        return widgetsButton;
    }

    /** The widget picker, made (hidden) over the desktop on first use. */
    public WidgetsContainerView getWidgetsView() {
        if (widgetsView == null) {
            widgetsView = (WidgetsContainerView) LayoutInflater.from(this)
                    .inflate(R.layout.widgets_view, dragLayer, false);
            widgetsView.setVisibility(View.GONE);
            dragLayer.addView(widgetsView);
        }
        return widgetsView;
    }

    /** Opens the widget picker; its list (with the system's providers) is loaded again in the background. */
    public void showWidgetsView(boolean animated, boolean resetPageToZero) {
        WidgetsContainerView view = getWidgetsView();
        if (resetPageToZero) {
            view.scrollToTop();
        }
        overviewPanel.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        state = State.WIDGETS;
        enableWidgetsBackCallback(true);
        model.loadAndBindWidgetsAndShortcuts(this, true);
    }

    /** Back to the desktop: the picker and the edit mode close. */
    public void showWorkspace(boolean animated) {
        if (widgetsView != null) {
            widgetsView.setVisibility(View.GONE);
        }
        overviewPanel.setVisibility(View.GONE);
        workspace.showOverviewMode(false);
        state = State.WORKSPACE;
        enableWidgetsBackCallback(false);
    }

    /** Calendar access asked for by a calendar widget (request 3002): it shows its events now. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CalendarWidgetView calendar = CalendarWidgetView.Companion.getWidget();
        if (requestCode == REQUEST_READ_CALENDAR && calendar != null) {
            String type = WidgetThemeConfig.Companion.getWidgetType(this, calendar.getWidgetId());
            calendar.updateType(type.isEmpty() ? "nice_calendar_2" : type);
        }
    }

    @Override
    public void bindWidgetsModel(WidgetsModel widgetsModel) {
        getWidgetsView().addWidgets(widgetsModel);
    }

    // ---- Exit (settings' "exit launcher", the policy's No) ----

    public static final String ACTION_EXIT_LAUNCHER = "com.soltalor.launcher.broadcast.action_exit_launcher";

    private final android.content.BroadcastReceiver exitReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
