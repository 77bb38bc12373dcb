/*
 * Carries out launcher actions chosen for gestures. runGesture, runGestureWithLabel and
 * runGestureSimple all pass through to runGestureFull, which first turns a gesture code into an
 * action number. For codes 3 to 8 and 10 to 13 that number is read from SettingData. It then
 * dispatches on the action to open notifications, settings, all apps, overview mode, a stored app
 * or intent, recents, search and more. The gesture step also loads the static URI and preference
 * key that launchComponent and the intent-URI action read afterwards, so those reads must follow
 * it. Many platform calls go through intents or reflection, with failures caught and dropped.
 */
package com.soltalor.launcher.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.example.search.SearchActivity;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.SettingData;
import com.midelor.AppsCustomizePagedView;

import java.lang.reflect.Method;

/**
 * The statics are set by runGestureFull and read later by launchComponent and action 7. Gesture
 * code 9 sets the URI and clears the key, so action 6 with no component launches nothing rather
 * than the app an earlier gesture stored.
 */
public class GestureActionUtil {
    private static String currentIntentUri;
    private static String currentStringKey;

    public static void toggleNotificationBar(Launcher launcher) {
        // Reads the current flag and writes its inverse, so two calls restore the original value.
        SettingData.setHideNotificationBar(launcher, !SettingData.isNotificationBarHidden(launcher));
    }

    public static String[] splitComponent(String str) {
        // Splits a stored "package;class" string. A null input gives null, and a string with no
        // ';' gives a one-element array.
        return str == null ? null : str.split(";");
    }

    public static void toggleRecentApps(Activity activity) {
        // From API 17 only the explicit system UI recents activity is tried, and a failed start is
        // ignored with no fallback. The reflection path below runs only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Intent intent = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity"));
            try {
                activity.startActivity(intent);
                return;
            } catch (Exception unused) {
                return;
            }
        }
        try {
            Class<?> cls = Class.forName("android.os.ServiceManager");
            // Fetches the status bar binder from the hidden ServiceManager and loads the class
            // named by its interface descriptor. The first public member class that class declares
            // supplies asInterface, and toggleRecentApps is invoked on the proxy it returns.
            IBinder iBinder = (IBinder) cls.getMethod("getService", new Class[]{String.class}).invoke(cls, new Object[]{"statusbar"});
            Class<?> cls2 = Class.forName(iBinder.getInterfaceDescriptor());
            Object iInterface = cls2.getClasses()[0].getMethod("asInterface", new Class[]{IBinder.class}).invoke(null, new Object[]{iBinder});
            Method method = cls2.getMethod("toggleRecentApps", new Class[0]);
            method.setAccessible(true);
            method.invoke(iInterface, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runGesture(int gesture, Launcher launcher, int action, Bundle bundle) {
        runGestureWithLabel(gesture, launcher, action, null, bundle);
    }

    public static void runGestureWithLabel(int gesture, Launcher launcher, int action, String component, Bundle bundle) {
        runGestureFull(gesture, launcher, action, component, null, bundle);
    }

    /**
     * The gesture switch replaces the passed action with the configured one for codes 3 to 8 and
     * 10 to 13. Code 9 keeps the caller's action and uses the caller's intentUri. Any other code
     * forces action 0, which matches no case and does nothing.
     */
    public static void runGestureFull(int gesture, Launcher launcher, int action, String component, String intentUri, Bundle bundle) {
        switch (gesture) {
            case 3:
                action = SettingData.getSwipeUpGesture(launcher);
                currentStringKey = "pref_guesture_swipe_up_string";
                // Each configured gesture stores its own string key and shortcut intent so that
                // actions 6 and 7 below can read them.
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_swipe_up");
                break;
            case 4:
                action = SettingData.getSwipeDownGesture(launcher);
                currentStringKey = "pref_guesture_swipe_down_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_swipe_down");
                break;
            case 5:
                action = SettingData.getPinchInGesture(launcher);
                currentStringKey = "pref_guesture_pinch_in_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_pinch_in");
                break;
            case 6:
                action = SettingData.getPinchOutGesture(launcher);
                currentStringKey = "pref_guesture_pinch_out_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_pinch_out");
                break;
            case 7:
                action = SettingData.getDesktopDoubleTapGesture(launcher);
                currentStringKey = "pref_guesture_desktop_double_tap_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_desktop_double_tap");
                break;
            case 8:
                action = SettingData.getLongPressMenuButtonGesture(launcher);
                currentStringKey = "pref_guesture_long_press_menu_button_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_long_press_menu_button");
                break;
            case 9:
                // Both statics are replaced here, so state left by an earlier gesture is not
                // reused.
                currentIntentUri = intentUri;
                currentStringKey = null;
                break;
            case 10:
                action = SettingData.getTwoFingersUpGesture(launcher);
                currentStringKey = "pref_guesture_two_fingers_up_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_two_fingers_up");
                break;
            case 11:
                action = SettingData.getTwoFingersDownGesture(launcher);
                currentStringKey = "pref_guesture_two_fingers_down_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_two_fingers_down");
                break;
            case 12:
                action = SettingData.getTwoFingersRotateCcwGesture(launcher);
                currentStringKey = "pref_guesture_two_fingers_rotate_ccw_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_two_fingers_rotate_ccw");
                break;
            case 13:
                action = SettingData.getTwoFingersRotateCwGesture(launcher);
                currentStringKey = "pref_guesture_two_fingers_rotate_cw_string";
                currentIntentUri = SettingData.getShortcutIntent(launcher, "pref_guesture_two_fingers_rotate_cw");
                break;
            default:
                action = 0;
                break;
        }
        Workspace workspace = launcher.getWorkspace();
        // Action 16 skips the switch and is handed to the launcher itself.
        if (action != 16) {
            switch (action) {
                case 1:
                    expandNotifications(launcher);
                    return;
                case 2:
                    openSettings(launcher);
                    return;
                case 3:
                    launcher.startActivity(new Intent(launcher, SettingsActivity.class));
                    return;
                case 4:
                    launcher.showAllApps(true, AppsCustomizePagedView.ContentType.Applications, true);
                    return;
                case 5:
                    workspace.showOverviewMode(true);
                    return;
                case 6:
                    // runGesture passes a null component, so launchComponent uses the stored one
                    // for currentStringKey (none after code 9).
                    launchComponent(launcher, component);
                    return;
                case 7:
                    try {
                        // Parses the URI stored by the gesture step with flags 0. A null or
                        // malformed URI, or a failed start, is only logged.
                        launcher.startActivity(Intent.parseUri(currentIntentUri, 0));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 8:
                    launcher.lockScreen();
                    return;
                case 9:
                    toggleRecentApps(launcher);
                    return;
                case 10:
                    toggleNotificationBar(launcher);
                    return;
                case 11:
                    try {
                        // prepareForSearch runs before the start; if either call throws, the
                        // search screen simply does not open.
                        launcher.prepareForSearch();
                        launcher.startActivity(new Intent(launcher, SearchActivity.class));
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                case 12:
                    startWebSearch(launcher);
                    return;
                default:
                    return;
            }
        } else {
            launcher.handleSpecialGesture();
        }
    }

    public static void runGestureSimple(int gesture, Launcher launcher, Bundle bundle) {
        // Passes action 0, so only gesture codes with a configured action do anything.
        runGesture(gesture, launcher, 0, bundle);
    }

    /**
     * Any failure is swallowed: no key or no stored component, no ';' in the string, or a failed
     * start.
     * onAppLaunched runs only after a successful start of a component the launcher doesn't handle
     * itself.
     */
    public static void launchComponent(Context context, String component) {
        try {
            // An explicit component wins; otherwise the stored component for currentStringKey is
            // fetched from SettingData.
            String[] parts = splitComponent(component == null ? SettingData.getCountComponent(context, currentStringKey) : component);
            ComponentName componentName = new ComponentName(parts[0], parts[1]);
            // Components the launcher handles itself are not started as activities.
            if (!Launcher.handleInternalComponent(context, componentName)) {
                Intent intent = new Intent();
                // NEW_TASK is set because context need not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.MAIN");
                context.startActivity(intent);
                Launcher.onAppLaunched(context);
            }
        } catch (Exception unused) {
        }
    }

    public static void openSettings(Context context) {
        try {
            // Starts the system Settings component through AppUtil. Only if that throws is the
            // generic SETTINGS action intent below tried.
            AppUtil.launchApp(context, "com.android.settings", "com.android.settings.Settings", true);
        } catch (Exception e) {
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // This intent has no explicit component, so getComponent() passes null to
            // handleInternalComponent.
            if (!Launcher.handleInternalComponent(context, intent.getComponent())) {
                try {
                    context.startActivity(intent);
                } catch (Exception unused) {
                }
            }
        }
    }

    public static void expandNotifications(Launcher launcher) {
        expandStatusBar(launcher);
    }

    public static void startWebSearch(Activity activity) {
        Intent intent;
        // Tries the WEB_SEARCH intent first, then the same action without a package limit, and
        // shows an activity-not-found toast when both fail.
        Intent searchIntent = getVoiceSearchIntent(activity);
        if (searchIntent != null) {
            try {
                activity.startActivity(searchIntent);
            } catch (Exception unused) {
                try {
                    intent = new Intent("android.speech.action.WEB_SEARCH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception unused2) {
                    Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static Intent getVoiceSearchIntent(Context context) {
        try {
            // When a global search activity is set, its package pins WEB_SEARCH to that app. Only
            // ActivityNotFoundException falls back to the plain intent.
            ComponentName globalSearchActivity = ((SearchManager) context.getSystemService("search")).getGlobalSearchActivity();
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null) {
                intent.setPackage(globalSearchActivity.getPackageName());
            }
            return intent;
        } catch (ActivityNotFoundException unused) {
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    private static void expandStatusBar(Launcher launcher) {
        // If this is null, invoking on it throws, so the first attempt fails and the fallback
        // skips its call.
        Object systemService = launcher.getSystemService("statusbar");
        try {
            // prepareStatusBarExpand runs before the reflective expandNotificationsPanel call,
            // which is tried first.
            launcher.prepareStatusBarExpand();
            Class.forName("android.app.StatusBarManager").getDeclaredMethod("expandNotificationsPanel", new Class[0]).invoke(systemService, new Object[0]);
        } catch (Exception unused) {
            try {
                // Older platforms only offer StatusBarManager.expand().
                Class<?> cls = Class.forName("android.app.StatusBarManager");
                if (systemService != null) {
                    // Set before expand() is invoked, and left set even if that call throws.
                    launcher.pendingStatusBarAction = 1008;
                    cls.getDeclaredMethod("expand", new Class[0]).invoke(systemService, new Object[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runnable form of the older expand() call. launcher must be assigned before run(). Unlike
     * expandStatusBar, it neither calls prepareStatusBarExpand nor sets pendingStatusBarAction.
     */
    static class ExpandStatusBar implements Runnable {
        Launcher launcher;

        @Override
        public void run() {
            Object object = this.launcher.getSystemService("statusbar");

            try {
                Class cls = Class.forName("android.app.StatusBarManager");
                if (object != null) {
                    Method expand = cls.getDeclaredMethod("expand");
                    expand.invoke(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
