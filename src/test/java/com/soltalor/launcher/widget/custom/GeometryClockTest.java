/*
 * Robolectric tests for the geometry clock widget. They check that a newly placed clock has
 * backgrounds on its clock, date and weather tiles. They also check that a shape group and palette
 * chosen in its settings activity are saved into the widget's stored type and redraw the clock
 * tile. Before each test a StoreServer is started from stubs/store-data, and the
 * "geometry_clock_url" preference is pointed at its /clock/ path, so the settings screen can load
 * a shape group from it. tearDown stops that server after each test.
 */
package com.soltalor.launcher.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.widget.theme.WidgetThemeConfig;
import storeserver.StoreServer;

/** The geometry clock's settings: a shape group and a palette, saved and drawn by the widget. */
@RunWith(RobolectricTestRunner.class)
public class GeometryClockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        TestApps.newLauncherAppState();
        // Port 0 leaves the port to the server; the actual address is read back through
        // getBaseUrl.
        server = StoreServer.start(0, new File("stubs/store-data"));
        // commit writes the preference synchronously, so the URL is stored before any launcher or
        // settings code reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("geometry_clock_url", server.getBaseUrl() + "/clock/").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A RecyclerView only creates view holders once it is measured and laid out. This forces an
     * exact 1080 by 4000 pixel pass, so findViewHolderForAdapterPosition can return holders for
     * the first positions.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void aNewClockShowsItsThreeDefaultShapes() throws Exception {
        GeometryClockView clock = TemplateWidgets.place(TestApps.startLauncher(), GeometryClockWidget.class,
                GeometryClockView.class);
        // Each of the three tiles must already have a background drawable on a clock nobody has
        // configured.
        for (int id : new int[] {R.id.clock_background, R.id.date_background, R.id.weather_background}) {
            assertNotNull(clock.findViewById(id).getBackground());
        }
    }

    @Test
    public void aChosenShapeGroupAndPaletteAreSavedAndTheWidgetRedraws() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        GeometryClockView clock = TemplateWidgets.place(launcher, GeometryClockWidget.class, GeometryClockView.class);

        ((View) clock.getParent()).performLongClick();
        // A long click on the widget's host view opens a popup; the most recent popup window of
        // the application is that menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This finds the view reading the settings label, or its nearest clickable parent, and
        // clicks it, which starts the settings activity.
        TemplateWidgets.find(popup.getContentView(), TextView.class, context.getString(R.string.widget_action_settings)).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The activity is built from the intent the launcher actually started, so it gets whatever
        // the launcher put into that intent.
        GeometryClockSettingActivity settings = Robolectric.buildActivity(GeometryClockSettingActivity.class, started).setup().get();

        // The server's shape group comes first, then the nine presets
        RecyclerView shapes = settings.binding.shapeList;
        // Ten items is one shape group from the server plus nine presets. waitFor keeps idling the
        // main looper until the server response has reached the adapter.
        TestApps.waitFor(() -> shapes.getAdapter().getItemCount() == 10);
        layOut(shapes);
        layOut(settings.binding.colorList);
        // The same position 2 is chosen in both lists. The assertions below expect the palette's
        // index to be saved as bgColorIndex 2 and the clock tile to be tinted from tintPalette2.
        shapes.findViewHolderForAdapterPosition(2).itemView.performClick();
        settings.binding.colorList.findViewHolderForAdapterPosition(2).itemView.performClick();
        settings.binding.save.performClick();

        String saved = WidgetThemeConfig.Companion.getWidgetType(context, clock.appWidgetId);
        // The chosen group saves one bgShape per shape, so its saved type must hold both "circle"
        // and "shape3". The whole saved string is passed as the failure message for diagnosis.
        assertTrue(saved, saved.contains("\"bgShape\":\"circle\"") && saved.contains("\"bgShape\":\"shape3\""));
        assertTrue(saved, saved.contains("\"bgColorIndex\":2"));
        // Save also finishes the settings activity.
        assertTrue(settings.isFinishing());
        View tile = clock.findViewById(R.id.clock_background);
        // The redraw is checked on the clock tile itself: its background must be created from
        // R.drawable.q2, and its tint must be the first colour of tintPalette2.
        assertEquals(R.drawable.q2, shadowOf(tile.getBackground()).getCreatedFromResId());
        assertEquals(GeometryClockView.tintPalette2[0], ViewCompat.getBackgroundTintList(tile).getDefaultColor());
    }
}
