package com.soltalor.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.midelor.AppInfo;
import com.midelor.AppsCustomizePagedView;
import com.midelor.ItemInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.alive.AliveJobService;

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

    /** The screens the Launcher shows over the desktop. */
    public enum State {
        NONE, WORKSPACE, APPS, APPS_SPRING_LOADED, WIDGETS, WIDGETS_SPRING_LOADED
    }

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

        setContentView(R.layout.launcher);
        dragLayer = findViewById(R.id.drag_layer);
        workspace = findViewById(R.id.workspace);
        workspace.setup(this);
        hotseat = findViewById(R.id.hotseat);
        hotseat.setOnLongClickListener(this);
        searchDropTargetBar = findViewById(R.id.search_drop_target_bar);
        overviewPanel = findViewById(R.id.overview_panel);
        deviceProfile.applyToLauncher(this);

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

    public View getSearchBar() {
        return getSearchContainer();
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
            if (!(item instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) item;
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
        if (tag instanceof ShortcutInfo) {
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
        return false;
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

    /** Opens the app drawer. */
    public void showAllApps(boolean animated, AppsCustomizePagedView.ContentType contentType,
            boolean resetListToTop) {
        state = State.APPS;
    }

    public void showAppsCustomize(boolean animated, AppsCustomizePagedView.ContentType contentType,
            boolean resetListToTop) {
        showAllApps(animated, contentType, resetListToTop);
    }
}
