package com.soltalor.launcher.notificationbadge;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.settings.SettingData;
import com.midelor.notify.badge.setting.NotifyPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the system notification stream and turns posts and removals into
 * ACTION_UNREAD_UPDATE_APP broadcasts that go only to this app's own package.
 */
public class ShowBadgeListenerService extends NotificationListenerService {

    private ServiceReceiver badgeReceiver;

    /**
     * True when the stored setting string contains the package name; a null setting suppresses
     * nothing.
     */
    private boolean isUnreadCountSuppressed(String packageName) {
        String s = SettingData.getCountComponent(this, "pref_more_unread_gmail_count_string");
        return s != null && s.contains(packageName);
    }

    /**
     * Splits the stored ';'-separated list; null or empty gives an empty list. "a;b;" yields [a,
     * b], since split drops trailing empty entries.
     */
    private List loadBadgePackages() {
        List packages = new ArrayList();
        String s = NotifyPref.getShowBadgePackages(this);
        if (!TextUtils.isEmpty(s)) {
            String[] parts = s.split(";");
            for (int i = 0; i < parts.length; i++) {
                packages.add(parts[i]);
            }
        }
        return packages;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        badgeReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        // The action is prefixed with this app's package, and ServiceReceiver checks for the same
        // string.
        filter.addAction(this.getPackageName() + ".get_active_notifications_action");
        // Not exported, so only this app can trigger the replay of active notifications.
        ContextCompat.registerReceiver(this, badgeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(badgeReceiver);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification values) {
        Notification rawNotification;
        String packageName;
        Intent intent;
        if (values != null && (rawNotification = values.getNotification()) != null) {
            String badgetPkgNames = NotifyPref.getShowBadgePackages(this);
            packageName = values.getPackageName();
            // Call notifications are badged on the contacts app; onNotificationRemoved maps the
            // same way so add and remove target one badge.
            if ("com.android.server.telecom".equals(packageName)) {
                packageName = "com.android.contacts";
            }

            // With the filter on, WhatsApp notifications without a category are dropped before the
            // badge-list check.
            if (TextUtils.equals("com.whatsapp", packageName) && Utilities.FILTER_WHATSAPP_NO_CATEGORY
                    && rawNotification.category == null) {
                return;
            } else if (!badgetPkgNames.contains(packageName)) {
                return;
            }
            intent = new Intent("ACTION_UNREAD_UPDATE_APP");
            intent.putExtra("extra_package_name", packageName);
            intent.putExtra("extra_add_badge", true);
            intent.putExtra("extra_remove_badge", false);
            intent.setPackage(getPackageName());

            if (!isUnreadCountSuppressed(packageName)) {
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification values) {
        // Removal is broadcast for any package, not only those in the badge list.
        if (values != null && values.getNotification() != null) {
            String packageName = values.getPackageName();
            if ("com.android.server.telecom".equals(packageName)) {
                packageName = "com.android.contacts";
            }
            Intent intent = new Intent("ACTION_UNREAD_UPDATE_APP");
            intent.putExtra("extra_package_name", packageName);
            intent.putExtra("extra_add_badge", false);
            intent.putExtra("extra_remove_badge", true);
            intent.setPackage(this.getPackageName());

            if (!isUnreadCountSuppressed(packageName)) {
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Replays every active notification of a badge-listed package as an add-badge broadcast, so a
     * receiver can rebuild its badge state.
     */
    class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getPackageName()
                    + ".get_active_notifications_action")) {
                StatusBarNotification[] notifications = getActiveNotifications();
                for (StatusBarNotification notificationval : notifications) {
                    if (notificationval.getNotification() != null) {
                        String pkgName = notificationval.getPackageName();
                        // The badge list is re-read from preferences for each notification.
                        if (!loadBadgePackages().contains(pkgName)) {
                            continue;
                        }
                        Intent ci = new Intent("ACTION_UNREAD_UPDATE_APP");
                        ci.putExtra("extra_package_name", pkgName);
                        ci.putExtra("extra_add_badge", true);
                        ci.putExtra("extra_remove_badge", false);
                        ci.putExtra("extra_refresh_badge", false);
                        ci.setPackage(getPackageName());
                        sendBroadcast(ci);
                    }
                }
            }
        }
    }
}
