package intents;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.util.Utilities;
import com.soltalor.launcher.settings.SettingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Intents and system settings the sidebar's cards and toggles use: the apps they list, the apps
 * they open, and the Wi-Fi, ringer and brightness states.
 */
public class IntentFactory {
    /** The sidebar's favourite packages, ";"-separated, in the order they are shown. */
    public static final String PREF_FAVORITE_APPS = "pref_sidebar_favorite_apps";

    /** Whether the torch was last turned on by openFlashlight. */
    private static boolean torchOn;

    public static String getFavoritePackages(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_FAVORITE_APPS, "");
    }

    /** The launchable activities of the packages in favorites (";"-separated), in that order. */
    public static List getFavoriteApps(Context context, String favorites) {
        List<LauncherActivityInfoCompat> apps = new ArrayList<>();
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        for (String pkg : favorites.split(";")) {
            if (!pkg.isEmpty()) {
                apps.addAll(launcherApps.getActivityList(pkg, UserHandleCompat.myUserHandle()));
            }
        }
        return apps;
    }

    /** The packages the user hid from the drawer (the hide-apps setting). */
    public static String getHiddenPackages(Context context) {
        return SettingData.getHideApps(context);
    }

    /** Every launchable activity of the user, by label. */
    public static List getAllApps(Context context) {
        List<LauncherActivityInfoCompat> apps = LauncherAppsCompat.getInstance(context)
                .getActivityList(null, UserHandleCompat.myUserHandle());
        Collections.sort(apps, (a, b) -> String.valueOf(a.getLabel()).compareToIgnoreCase(String.valueOf(b.getLabel())));
        return apps;
    }

    private static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utilities.startActivitySafely(context, intent);
    }

    public static void openCalendar(Context context) {
        open(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openCamera(Context context) {
        open(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static void openClock(Context context) {
        open(context, createClockIntent(context));
    }

    public static void openCalculator(Context context) {
        open(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR));
    }

    /** Turns the torch of the first camera with a flash on, or off again on the next call. */
    public static void openFlashlight(Context context) {
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cm.getCameraIdList()) {
                Boolean flash = cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cm.setTorchMode(id, !torchOn);
                    torchOn = !torchOn;
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void openWifiSettings(Context context) {
        open(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** The clock app's alarms screen. */
    public static Intent createClockIntent(Context context) {
        return new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /** The system's "mobile data" switch. */
    public static boolean isMobileDataEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    /**
     * Switches Wi-Fi; from Android 10 apps may not, so the system's Wi-Fi panel opens instead.
     */
    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || !wm.setWifiEnabled(enabled)) {
            open(context, new Intent(Settings.Panel.ACTION_WIFI));
        }
    }

    /** The ringer as the toggle's level: 0 silent, 1 vibrate, 2 normal. */
    public static int readRingerState(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return 0;
            case AudioManager.RINGER_MODE_VIBRATE:
                return 1;
            default:
                return 2;
        }
    }

    /** The AudioManager ringer mode of a toggle level (0 silent, 1 vibrate, 2 normal). */
    public static int toRingerMode(int level) {
        switch (level) {
            case 0:
                return AudioManager.RINGER_MODE_SILENT;
            case 1:
                return AudioManager.RINGER_MODE_VIBRATE;
            default:
                return AudioManager.RINGER_MODE_NORMAL;
        }
    }

    /**
     * Sets the ringer mode. Leaving "Do not disturb" needs the user's grant from Android 7, so
     * its settings screen opens when the change is refused.
     */
    public static void setRingerMode(Context context, int mode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            am.setRingerMode(mode);
        } catch (SecurityException e) {
            open(context, new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    /** The screen brightness 0..255, or -1 when it is automatic. */
    public static int readBrightness(Context context) throws Settings.SettingNotFoundException {
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            return -1;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }
}
