/*
 * Robolectric test of the clock free-style widget's template sheet against a local StoreServer
 * serving stubs/store-data. setUp points clock_freestyle_url at the server's /clock/ path, and
 * tearDown stops the server. The test opens the sheet from the placed widget's popup and picks the
 * second template. It then checks the stored type, the TextClock the widget draws and the template
 * request the server received.
 */
package com.soltalor.launcher.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.widget.theme.WidgetThemeConfig;
import storeserver.StoreServer;

/** The clock free-style widget's templates, listed and downloaded from the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockFreeStyleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        TestApps.newLauncherAppState();
        // Port 0 takes a free port, and commit writes the URL synchronously before the launcher
        // starts.
        server = StoreServer.start(0, new File("stubs/store-data"));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("clock_freestyle_url", server.getBaseUrl() + "/clock/").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSheetListsTheServersTemplatesAndAChosenOneIsDownloadedAndDrawn() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        ClockFreeStyleView clock = TemplateWidgets.place(launcher, ClockFreeStyleWidget.class, ClockFreeStyleView.class);

        // The widget's popup has a Templates button, which opens the sheet
        View host = (View) clock.getParent();
        host.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The Templates button is found by its text in the popup, and once the looper runs the
        // sheet is the fragment tagged widget_dialog.
        TemplateWidgets.find(popup.getContentView(), TextView.class, context.getString(R.string.widget_action_templates)).performClick();
        ShadowLooper.idleMainLooper();
        Fragment sheet = launcher.getSupportFragmentManager().findFragmentByTag("widget_dialog");
        RecyclerView list = sheet.requireView().findViewById(R.id.recycler_view);
        // Waits for both templates, then measures unspecified and lays out at 1080 x 1200 so the
        // holder at position 1 exists to be clicked.
        TestApps.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1200);

        RecyclerView.ViewHolder night = list.findViewHolderForAdapterPosition(1);
        night.itemView.findViewById(R.id.iv).performClick();
        // The wait ends only once clock_free_style_night is stored for this widget id, after which
        // the view's own type and its drawn clock are read.
        TestApps.waitFor(() -> "clock_free_style_night".equals(
                WidgetThemeConfig.Companion.getWidgetType(context, clock.appWidgetId)));

        assertEquals("clock_free_style_night", clock.widgetType);
        // The drawn TextClock must use the 24-hour pattern HH:mm and the text colour 0xFFFFFFFF
        // set by the chosen template.
        TextClock time = TemplateWidgets.find(clock, TextClock.class);
        assertNotNull(time);
        assertEquals("HH:mm", time.getFormat24Hour().toString());
        assertEquals(0xFFFFFFFF, time.getCurrentTextColor());
        // Preview images may still load after the template's download.
        assertTrue(server.requests.toString(), server.requests.contains("/clock/templates/clock_free_style_night.zip"));
    }
}
