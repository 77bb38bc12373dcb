package com.soltalor.launcher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;

import com.midelor.util.MobclickAgentEvent;
import com.mix.ad.AdManager;
import com.soltalor.launcher.ad.billing.BillingHelper;

import java.util.ArrayList;

public class AppUtil {

    /**
     * The one prime check. Only the purchase flags the billing code stored count; both default
     * to false.
     */
    public static boolean isPrimeUser(Context context) {
        return BillingHelper.isPurchased(context) || BillingHelper.isSubscribed(context);
    }

    public static boolean isPrimeUnlocked(Context context) {
        return isPrimeUser(context);
    }

    public static boolean isPrime(Context context) {
        return isPrimeUser(context);
    }

    /**
     * Parses a ';'-joined list of flattened components, as ChoseAppsActivity writes it, e.g.
     * "a/.X;b/.Y;". A piece that is a bare package name (the hidden-apps list, "a;b;") stands for
     * the package's launchable activities. Empty pieces are skipped.
     */
    public static ArrayList<ComponentName> getComponentNames(Context context, String components) {
        ArrayList<ComponentName> names = new ArrayList<>();
        if (components == null) {
            return names;
        }
        for (String item : components.split(";")) {
            if (TextUtils.isEmpty(item)) continue;
            ComponentName name = ComponentName.unflattenFromString(item);
            if (name != null) {
                names.add(name);
            } else {
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(item);
                for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
                    names.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
        }
        return names;
    }

    /**
     * An intent for something the launcher does itself rather than an app: its data is
     * "scheme://host", e.g. "com.soltalor.launcher://add_apps". Whoever handles the click matches
     * scheme and host.
     */
    public static Intent createUriIntent(String scheme, String host) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(scheme + "://" + host));
        return intent;
    }

    /**
     * A launcher action such as "launcher_all_apps" of the launcher package pkg. The same form
     * as createUriIntent.
     */
    public static Intent getLauncherActionIntent(String pkg, String action) {
        return createUriIntent(pkg, action);
    }

    /**
     * The stored (database) form of getLauncherActionIntent.
     */
    public static String getLauncherActionUri(String pkg, String action) {
        return getLauncherActionIntent(pkg, action).toUri(0);
    }

    /** Starts the screen, in a new task when context is no activity. */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A failed start is ignored.
     */
    public static void launchApp(Context context, String pkg, String cls) {
        launchApp(context, pkg, cls, false);
    }

    /**
     * Starts the activity as a launcher does, in its own task. With rethrow, a failed start
     * (e.g. no such activity) is passed on to the caller, which can then try something else.
     */
    public static void launchApp(Context context, String pkg, String cls, boolean rethrow) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkg, cls));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (rethrow) {
                throw e;
            }
        }
    }

    public static void logEvent(Context context, String id, String type) {
        MobclickAgentEvent.onEventWithType(context, id, type);
    }

    /** Puts the ad of the given place into the container. */
    public static void attachToView(Activity activity, String place, ViewGroup container) {
        AdManager.getInstance(activity).showAd(place, activity, container);
    }

    /**
     * The old /KKPlay and /MaxLauncher folders sit in shared storage, which the app can only
     * still read with legacy storage access (always there before Android 10).
     */
    public static boolean isMigrationSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    /**
     * True when this app is among the enabled notification listeners.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isNotificationAccessGranted(Context context) {
        return isNotificationListenerEnabled(context);
    }

    /**
     * The dial intent, with the component of the default dialer when one resolves.
     */
    public static Intent getDefaultDialerIntent(PackageManager packageManager) {
        return resolveComponent(packageManager, new Intent(Intent.ACTION_DIAL));
    }

    /**
     * The messaging-app intent, with the component of the default messaging app when one
     * resolves.
     */
    public static Intent getDefaultSmsIntent(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        return resolveComponent(packageManager, intent);
    }

    private static Intent resolveComponent(PackageManager packageManager, Intent intent) {
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return intent;
    }

    /**
     * Opens the calendar app.
     */
    public static Intent getCalendarIntent() {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
