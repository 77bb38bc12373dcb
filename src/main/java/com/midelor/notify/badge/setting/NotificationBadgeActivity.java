/*
 * Builds the two lists the badge adapter shows. The drawer's apps are sorted by title with the
 * default locale's collation and each is wrapped in a ShortcutInfo. An app whose package is in the
 * recommended set goes to the first list, and every other app to the second. The recommended set
 * is the social packages plus the packages of the default dialer and SMS app. onResume asks the
 * adapter to refresh its state and clears openedNotificationSettings.
 */
package com.midelor.notify.badge.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.AppInfo;
import com.midelor.ShortcutInfo;
import com.midelor.notify.badge.R;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.util.FileUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The "Notification badges" settings page: the master switch and the apps whose notifications
 * badge their icon (NotificationBadgeAdapter). Recommended apps (messengers, phone, messages) come
 * first, then every other app of the drawer.
 */
public class NotificationBadgeActivity extends ToolBarActivity {
    /** Set when a row sent the user to the system's notification access settings. */
    public static boolean openedNotificationSettings;

    private NotificationBadgeAdapter adapter;

    public static void launch(Context context) {
        AppUtil.startActivity(context, new Intent(context, NotificationBadgeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_badge_activity);

        ArrayList<String> recommended = FileUtil.getSocialAppPackages();
        addPackageOf(recommended, AppUtil.getDefaultDialerIntent(getPackageManager()));
        addPackageOf(recommended, AppUtil.getDefaultSmsIntent(getPackageManager()));
        ArrayList appShortcuts = new ArrayList();
        ArrayList shortcuts = new ArrayList();
        // The model's list is copied, so the sort below reorders only this copy and not the
        // launcher's own list.
        ArrayList<AppInfo> apps = new ArrayList<>(LauncherAppState.getInstance(this).getModel().allAppsList.data);
        Collator collator = Collator.getInstance();
        // String.valueOf turns a null title into the text "null", so such an app sorts under that
        // word rather than failing the comparison.
        Collections.sort(apps, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        for (AppInfo app : apps) {
            ShortcutInfo shortcut = new ShortcutInfo(String.valueOf(app.title), app.iconBitmap,
                    app.componentName.getPackageName(), app.user.getUser(), app.intent, app.componentName);
            // Matching is by package alone, so every drawer entry of a recommended package lands
            // in appShortcuts.
            if (recommended.contains(shortcut.packageName)) {
                appShortcuts.add(shortcut);
            } else {
                shortcuts.add(shortcut);
            }
        }

        RecyclerView list = findViewById(R.id.notify_badge_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is made here and onResume, which always follows onCreate, relies on it being
        // set.
        adapter = new NotificationBadgeAdapter(this, appShortcuts, shortcuts);
        list.setAdapter(adapter);
    }

    /**
     * Only an intent that names a component adds a package. The list may then hold a package
     * twice, which the contains check above tolerates.
     */
    private static void addPackageOf(ArrayList<String> packages, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            packages.add(intent.getComponent().getPackageName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Access may have been granted in the system settings meanwhile.
        adapter.refreshState();
        // The flag is cleared on each resume, after the refresh above has read the current access
        // state.
        openedNotificationSettings = false;
    }

    @Override
    protected void onNavigationClick() {
        finish();
    }
}
