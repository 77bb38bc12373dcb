/*
 * Robolectric tests of the calendar widgets' theme screen against a local StoreServer serving
 * files from stubs/store-data. setUp resets the launcher app state, starts the server on a free
 * port and points the calendar_theme_url preference at its /calendar/ path, and tearDown stops it,
 * so each test has its own server. Tests reach the screen either from a placed widget's popup or
 * by building it with a widget_type extra. They pick a style with openAndPickTheFirst and check
 * the stored widget type and the views the widget then draws. Two tests apply a type by broadcast
 * instead.
 */
package com.soltalor.launcher.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.request.PrefUtils;
import com.lib.widgetbox.clockcalenderwidget.ClockCalenderThemeActivity;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetInfo;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.widget.theme.WidgetThemeConfig;
import storeserver.StoreServer;

/** The calendar widgets' theme screen, listed and downloaded from the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockCalenderThemeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        TestApps.newLauncherAppState();
        // Port 0 lets the system pick a free port, and getBaseUrl then gives the address actually
        // bound.
        server = StoreServer.start(0, new File("stubs/store-data"));
        // commit writes the preference synchronously, so the URL is in place before any screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("calendar_theme_url", server.getBaseUrl() + "/calendar/").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the theme screen started, waits for its count styles and taps the first. */
    private static ClockCalenderThemeActivity openAndPickTheFirst(Intent started, int count)
            throws InterruptedException {
        // Builds the screen from the given intent, so its extras reach the activity, then waits
        // until the list holds count items.
        ClockCalenderThemeActivity screen = Robolectric.buildActivity(ClockCalenderThemeActivity.class, started)
                .setup().get();
        RecyclerView list = screen.getBinding().recyclerView;
        TestApps.waitFor(() -> list.getAdapter().getItemCount() == count);
        // Zero specs measure unspecified, and the layout at 1080 x 1600 creates the holder for
        // position 0; without it, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        return screen;
    }

    @Test
    public void thePopupsThemeButtonListsTheServersThemesAndAChosenOneIsDownloadedAndKept() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        CalendarTimeWeatherWrapView widget = TemplateWidgets.place(launcher, CalendarTimeWeatherWidget.class,
                CalendarTimeWeatherWrapView.class);
        ((View) widget.getParent()).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicking the popup's R.id.i0 view must start ClockCalenderThemeActivity, whose intent is
        // then handed to the screen.
        popup.getContentView().findViewById(R.id.i0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ClockCalenderThemeActivity.class.getName(), started.getComponent().getClassName());

        ClockCalenderThemeActivity screen = openAndPickTheFirst(started, 1);
        // Waits until a bean is selected, which the download-failure test shows does not happen
        // without the download; the theme's files must then sit under the widget_cfg_res storage
        // dir in calendar_mint.
        TestApps.waitFor(() -> screen.getSelectedBean() != null);
        File theme = new File(PrefUtils.getStorageDir(context, "widget_cfg_res"), "calendar_mint");
        assertTrue(new File(theme, "calendar_mint_bg.png").isFile());

        // Confirming must store calendar_1 for this widget and finish the screen.
        screen.getBinding().confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("calendar_1", WidgetThemeConfig.Companion.getWidgetType(context, widget.appWidgetId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aThemeWhoseDownloadFailsLeavesTheScreenUsable() throws Exception {
        Intent started = new Intent(context, ClockCalenderThemeActivity.class).putExtra("widget_type", "calendar_1");
        ClockCalenderThemeActivity screen = Robolectric.buildActivity(ClockCalenderThemeActivity.class, started)
                .setup().get();
        RecyclerView list = screen.getBinding().recyclerView;
        TestApps.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The server stops after the list has loaded but before a style is picked, so only the
        // download fails; the loading view must still hide and no bean may be selected.
        server.stop();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        TestApps.waitFor(() -> screen.getBinding().loadingView.getVisibility() == View.GONE);
        assertNull(screen.getSelectedBean());
    }

    @Test
    public void theMonthCalendarsThemeScreenListsItsStylesAndTheChosenOneIsStoredAndDrawn() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        CalendarLibWrapView widget = TemplateWidgets.place(launcher, CalendarLibWidget.class, CalendarLibWrapView.class);
        ((View) widget.getParent()).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.i0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The month calendar's popup passes nice_calendar_2 as widget_type; six styles must be
        // listed, and the first stores nice_calendar_1 with binding1 attached.
        assertEquals("nice_calendar_2", started.getStringExtra("widget_type"));

        ClockCalenderThemeActivity screen = openAndPickTheFirst(started, 6);
        screen.getBinding().confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("nice_calendar_1", WidgetThemeConfig.Companion.getWidgetType(context, widget.appWidgetId));
        assertNotNull(widget.getCalendar().getBinding1().getRoot().getParent());
    }

    @Test
    public void theTypefaceCalendarIsStoredDrawnAndDrawnAgainAfterARestart() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        CalendarLibWrapView widget = TemplateWidgets.place(launcher, CalendarLibWidget.class, CalendarLibWrapView.class);
        // The broadcast applies nice_calendar_4 without the theme screen, after which binding4
        // must be attached.
        launcher.sendBroadcast(new Intent("clock_calendar_refresh_action").setPackage(context.getPackageName())
                .putExtra("widget_id", widget.appWidgetId)
                .putExtra("widget_bean", "{\"type\":\"nice_calendar_4\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals("nice_calendar_4", WidgetThemeConfig.Companion.getWidgetType(context, widget.appWidgetId));
        assertNotNull(widget.getCalendar().getBinding4().getRoot().getParent());

        // A new app state and launcher rebuild the widget from the stored type, and the rebuilt
        // binding4 month text must carry a typeface.
        TestApps.newLauncherAppState();
        CalendarLibWrapView again = TemplateWidgets.find(TestApps.startLauncher().getWorkspace(), CalendarLibWrapView.class);
        assertNotNull(again.getCalendar().getBinding4().monthText.getTypeface());
    }

    @Test
    public void aThemeThatMakesTheWidgetTwoByTwoLaysItsContentOutForThatSize() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        CalendarTimeWeatherWrapView widget = TemplateWidgets.place(launcher, CalendarTimeWeatherWidget.class,
                CalendarTimeWeatherWrapView.class);
        // span_x 2 in the bean resizes the widget, so its stored spanX becomes 2, and each of the
        // five time and date texts must still fit on one line at that size.
        launcher.sendBroadcast(new Intent("clock_calendar_refresh_action").setPackage(context.getPackageName())
                .putExtra("widget_id", widget.appWidgetId)
                .putExtra("widget_bean", "{\"type\":\"calendar_1\",\"span_x\":2}"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ((LauncherAppWidgetInfo) ((View) widget.getParent()).getTag()).spanX);
        for (int id : new int[] {R.id.hour_text, R.id.minute_text, R.id.week_text, R.id.month_text, R.id.date_text}) {
            assertEquals(1, ((TextView) widget.findViewById(id)).getLineCount());
        }
    }
}
