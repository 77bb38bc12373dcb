/*
 * Tests notification badges end to end. Apps are installed through TestApps and placed on desktop
 * screen 0 by inserting rows into the favorites provider before the launcher starts.
 * ShowBadgeListenerService is fed hand-built StatusBarNotifications. The result is read either
 * from the drawn pixels of an icon or from the "ACTION_UNREAD_UPDATE_APP" broadcasts recorded on
 * the application. Two semicolon-terminated package lists choose the badged apps: SettingData's
 * show-badge list for the desktop and the older adapter, and NotifyPref's badge packages for the
 * newer settings page.
 */
package com.soltalor.launcher.notificationbadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midelor.AppInfo;
import com.midelor.notify.badge.setting.NotificationBadgeActivity;
import com.midelor.notify.badge.setting.NotifyPref;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.drawable.RedPointDrawable;
import com.soltalor.launcher.settings.SettingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Notification badges: the listener, the desktop's red points and the badge settings page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgeTest {
    /**
     * It is typed as Application so that shadowOf(context) gives access to the broadcasts sent.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** LauncherAppState is a static singleton: a new one for this test's application. */
    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.newLauncherAppState();
    }

    private void addToDesktop(ComponentName component, int x) {
        // The row is an application item on screen 0 of the desktop, at cell (x, 1) with a 1 x 1
        // span, and its launch intent is stored as a URI string.
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(component).toUri(0));
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, 0);
        values.put(Favorites.CELLX, x);
        values.put(Favorites.CELLY, 1);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, values);
    }

    /**
     * A depth-first search that checks the root before its children and returns the first match,
     * or null when no view matches.
     */
    private static View find(View root, java.util.function.Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the workspace view whose ShortcutInfo target key equals the component. A miss
     * returns null, and showsRedPoint then fails on it.
     */
    private static BubbleTextView iconOf(Launcher launcher, ComponentName component) {
        return (BubbleTextView) find(launcher.getWorkspace(), v -> v.getTag() instanceof ShortcutInfo
                && component.equals(((ShortcutInfo) v.getTag()).getTargetKey()));
    }

    /** Whether the icon, drawn, is red in the middle of its badge corner. */
    private static boolean showsRedPoint(BubbleTextView view) {
        // An icon that is not a RedPointDrawable never counts as badged.
        Drawable icon = view.getIcon();
        if (!(icon instanceof RedPointDrawable)) {
            return false;
        }
        Rect bounds = icon.getBounds();
        // The bitmap is sized to the bounds' right and bottom edges, so bounds that do not start
        // at 0 still fit.
        Bitmap bitmap = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        // The dot is 17 dp across. The sample is taken half a dot in from the top-right corner: at
        // density 2, dot = 34, so the pixel is at (right - 17, top + 17).
        int dot = Math.round(17 * view.getResources().getDisplayMetrics().density);
        int pixel = bitmap.getPixel(bounds.right - dot / 2, bounds.top + dot / 2);
        // The pixel counts as red when its red channel is above 200 and its green and blue
        // channels are below 100.
        return Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }

    private static StatusBarNotification notificationOf(String pkg) {
        // The package is used for both the package and the op package, with id 1, no tag, uid
        // 10001, an empty Notification, the current user and a post time of now. A removal is
        // therefore a new object that matches the posted one only in these fields.
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, new Notification(),
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * This scans every broadcast recorded so far, which is why the second check clears them first.
     */
    private boolean broadcastFor(String pkg) {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ("ACTION_UNREAD_UPDATE_APP".equals(intent.getAction())
                    && pkg.equals(intent.getStringExtra("extra_package_name"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNotificationOfAChosenAppBadgesItsIconUntilRemoved() {
        ComponentName chat = TestApps.install(context, "com.example.chat", "Chat");
        ComponentName mail = TestApps.install(context, "com.example.mail", "Mail");
        addToDesktop(chat, 1);
        addToDesktop(mail, 2);
        NotifyPref.setBadgeEnabled(context, true);
        // Badges are on, and chat is the only chosen app.
        SettingData.setShowBadgeApp(context, "com.example.chat;");
        Launcher launcher = TestApps.startLauncher();
        ShowBadgeListenerService service = Robolectric.setupService(ShowBadgeListenerService.class);
        assertFalse(showsRedPoint(iconOf(launcher, chat)));

        service.onNotificationPosted(notificationOf("com.example.chat"));
        service.onNotificationPosted(notificationOf("com.example.mail"));
        // Running the main looper's posted work for one second lets the icons redraw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(showsRedPoint(iconOf(launcher, chat)));
        // Mail also got a notification but is not chosen, so its icon stays plain.
        assertFalse(showsRedPoint(iconOf(launcher, mail)));

        service.onNotificationRemoved(notificationOf("com.example.chat"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(showsRedPoint(iconOf(launcher, chat)));
    }

    @Test
    public void appsChosenOnTheBadgePageAreStoredAndTheListenerFollowsThem() {
        TestApps.install(context, "com.example.chat", "Chat");
        NotifyPref.setBadgeEnabled(context, true);
        // Lists the service in the secure setting that names the enabled notification listeners.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, ShowBadgeListenerService.class).flattenToString());
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        NotificationBadgeActivity page = Robolectric.buildActivity(NotificationBadgeActivity.class).setup().get();
        ShowBadgeListenerService service = Robolectric.setupService(ShowBadgeListenerService.class);
        RecyclerView list = page.findViewById(com.midelor.notify.badge.R.id.notify_badge_list);

        // The row is found by its "Chat" title. The click goes to the title's parent, the view
        // that holds the row.
        View row = find(list, v -> v instanceof TextView && "Chat".contentEquals(((TextView) v).getText()));
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        // Checking the app appends it to NotifyPref's list, and the listener then broadcasts for
        // it.
        assertEquals("com.example.chat;", NotifyPref.getBadgePackages(context));
        service.onNotificationPosted(notificationOf("com.example.chat"));
        assertTrue(broadcastFor("com.example.chat"));

        ((View) row.getParent()).performClick();
        // A second click unchecks the app and leaves an empty list.
        assertEquals("", NotifyPref.getBadgePackages(context));
        // Clearing the earlier broadcasts means only this post could satisfy the check below.
        shadowOf(context).clearBroadcastIntents();
        service.onNotificationPosted(notificationOf("com.example.chat"));
        assertFalse(broadcastFor("com.example.chat"));
    }

    @Test
    public void uncheckingTheLastAppOnTheOldBadgeListStoresAnEmptyList() {
        // The adapter is driven directly, with SettingData's list holding only chat.
        SettingData.setShowBadgeApp(context, "com.example.chat;");
        AppInfo chat = new AppInfo();
        chat.componentName = new ComponentName("com.example.chat", "com.example.chat.Main");
        chat.title = "Chat";
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BadgeAppListAdapter adapter = new BadgeAppListAdapter(activity, true, java.util.Collections.singletonList(chat));
        // The FrameLayout serves only as the parent for inflating the row.
        BadgeAppListAdapter.BadgeAppViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding checks the box, because the app is on the stored list.
        assertTrue(row.checkBox.isChecked());

        row.itemView.performClick();
        // Unchecking the only listed app stores an empty string.
        assertEquals("", SettingData.getBadgeApp(context));
    }
}
