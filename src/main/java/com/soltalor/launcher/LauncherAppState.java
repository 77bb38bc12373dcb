package com.soltalor.launcher;

import android.content.Context;
import android.view.View;

import com.midelor.IconCache;

/** The launcher's process-wide state: the model, the icon cache and the device profile. */
public class LauncherAppState {
    private static final String LAUNCHER_PREF_NAME = "launcher_extra_pre_name";
    private static LauncherAppState instance;

    /** Gives the one instance for a context (created on first use). */
    public static final Holder INSTANCE = new Holder();

    /** Access to the instance by context, for callers that hold the holder. */
    public static final class Holder {
        public LauncherAppState get(Context context) {
            return getInstance(context);
        }
    }

    private final Context context;
    private final InvariantDeviceProfile invariantDeviceProfile;
    private final IconCache iconCache;
    private final LauncherModel model;
    private WidgetPreviewLoader widgetPreviewLoader;
    private long maxScreenId;
    private final View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate();

    private LauncherAppState(Context context) {
        this.context = context.getApplicationContext();
        invariantDeviceProfile = new InvariantDeviceProfile(this.context);
        iconCache = new IconCache(this.context, new com.midelor.InvariantDeviceProfile(this.context));
        model = new LauncherModel(this, iconCache);
    }

    public static synchronized LauncherAppState getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherAppState(context);
        }
        return instance;
    }

    public static LauncherAppState getInstance() {
        return getInstance(LauncherApplication.getAppContext());
    }

    public static LauncherAppState getInstanceNoCreate() {
        return instance;
    }

    public static LauncherAppState getInstanceOrNull(Context context) {
        return instance;
    }

    /** The preference file for the launcher's own bookkeeping (boot flag, prompts shown). */
    public static String getLauncherPrefName() {
        return LAUNCHER_PREF_NAME;
    }

    /** Reference grids must have an odd number of dock spaces unless this says otherwise. */
    public static boolean isHotseatCheckDisabled() {
        return false;
    }

    public Context getContext() {
        return context;
    }

    /** The accessibility handling of the launcher's item views. */
    public View.AccessibilityDelegate getAccessibilityDelegate() {
        return accessibilityDelegate;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public LauncherModel getModel() {
        return model;
    }

    /** Makes the pictures of the widget list. */
    public synchronized WidgetPreviewLoader getWidgetPreviewLoader() {
        if (widgetPreviewLoader == null) {
            widgetPreviewLoader = new WidgetPreviewLoader(context);
        }
        return widgetPreviewLoader;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return invariantDeviceProfile;
    }

    public InvariantDeviceProfile getGrid() {
        return invariantDeviceProfile;
    }

    public long getMaxScreenId() {
        return maxScreenId;
    }

    public void setMaxScreenId(long maxScreenId) {
        this.maxScreenId = maxScreenId;
    }
}
