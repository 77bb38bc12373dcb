/*
 * Robolectric tests that start the Launcher activity and drive it the way a user would. They open
 * the widget picker from a long press on the first page, drop or drag a widget onto the workspace,
 * and long-press a placed widget for its popup. They then recreate the activity to check what was
 * stored in the favorites table. The private helpers chain together: start sets up the activity
 * and idles the main looper, openPicker waits for the picker's model, entryFor and cellFor find a
 * provider in that model, place drops it, and findWidget walks the view tree for its host view.
 * Before each test, newAppState resets the launcher app state, and the calendar and memory tests
 * also feed the system through a content provider and a shadowed ActivityManager.
 */
package com.soltalor.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetHostView;
import com.soltalor.launcher.LauncherAppWidgetInfo;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.model.WidgetsModel;
import com.soltalor.launcher.widget.afastview.ClearViewIconCircle;
import com.soltalor.launcher.widget.afastview.LoadingCircle;
import com.soltalor.launcher.widget.afastview.ProcessUtil;
import com.soltalor.launcher.widget.custom.CalendarLibWidget;
import com.soltalor.launcher.widget.custom.ColorClockWidget;
import com.soltalor.launcher.widget.custom.ColorClockWidgetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.widget.theme.WidgetThemeConfig;

/** The widget picker, placing widgets on the desktop, and a placed widget's popup. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The application Robolectric creates for the running test; resources, preferences, the
     * content resolver and the test provider's density all come from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The provider name under which installTestProvider both installs a test app and registers a
     * system widget, so that the provider's package exists as an installed app.
     */
    private static final ComponentName TEST_PROVIDER =
            new ComponentName("com.example.weather", "com.example.weather.WeatherProvider");

    /** A system widget provider of a test app: 2 x 1 cells (110 x 40 dp). */
    private void installTestProvider() {
        // Installs the provider's package as an app first; the receiver below points at the same
        // package name.
        TestApps.install(context, "com.example.weather", "Weather App");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = TEST_PROVIDER;
        info.label = "Test Weather";
        float density = context.getResources().getDisplayMetrics().density;
        // Minimum sizes are given in dp and converted to pixels with the display density, so at a
        // density of 2.0 they become 220 x 80 px; the cast drops any fraction.
        info.minWidth = (int) (110 * density);
        info.minHeight = (int) (40 * density);
        // Any framework layout serves as the initial layout, since the tests here check only the
        // provider's label.
        info.initialLayout = android.R.layout.simple_list_item_1;
        // The receiver's ActivityInfo carries the same package and class as TEST_PROVIDER, plus an
        // ApplicationInfo of that package, and is set as the info's providerInfo.
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = TEST_PROVIDER.getPackageName();
        receiver.name = TEST_PROVIDER.getClassName();
        receiver.nonLocalizedLabel = "Test Weather";
        receiver.applicationInfo = new ApplicationInfo();
        receiver.applicationInfo.packageName = TEST_PROVIDER.getPackageName();
        info.providerInfo = receiver;
        // Registers the provider with the shadowed AppWidgetManager of this test's application,
        // the manager the launcher's widget list is read from.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
    }

    /**
     * The app state is made for this test's application: widgets are bound through its
     * AppWidgetManager, which each test has its own of.
     */
    @Before
    public void newAppState() throws ReflectiveOperationException {
        TestApps.newLauncherAppState();
    }

    /**
     * Creates, starts and resumes the activity, then runs the main looper for one second of
     * simulated time, so loading and binding posted during setup finish before the workspace is
     * read.
     */
    private static Launcher start(ActivityController<Launcher> controller) {
        controller.setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    /** Opens the picker the way the user does and waits for its list. */
    private static WidgetsContainerView openPicker(Launcher launcher) throws InterruptedException {
        // A long press on the first page must open the overview panel, whose widgets button opens
        // the picker; the asserts fail early if either step was not handled.
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        assertTrue(page.performLongClick());
        assertEquals(View.VISIBLE, launcher.getOverviewPanel().getVisibility());
        launcher.getWidgetsButton().performClick();
        WidgetsContainerView picker = launcher.getWidgetsView();
        // The picker's list fills asynchronously, so each round sleeps in real time and then idles
        // the main looper to deliver results; after 100 rounds of 50 ms, about 5 seconds, it stops
        // waiting and only visibility is checked.
        for (int i = 0; i < 100 && picker.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, picker.getVisibility());
        return picker;
    }

    /** The provider infos the picker lists, all rows together. */
    private static List<Object> listed(WidgetsContainerView picker) {
        // Flattens the model row by row: getWidgetsFor(i) gives the entries of row i, and
        // non-provider entries are kept in the list as well.
        WidgetsModel model = picker.getRecyclerView().getWidgets();
        List<Object> all = new ArrayList<>();
        for (int i = 0; i < model.getCount(); i++) {
            all.addAll(model.getWidgetsFor(i));
        }
        return all;
    }

    /**
     * Wraps the first listed provider whose class name equals providerClass in the
     * PendingAddWidgetInfo a drop needs; it throws AssertionError naming the class when nothing
     * matches, so a missing widget fails here.
     */
    private static PendingAddWidgetInfo entryFor(Launcher launcher, WidgetsContainerView picker,
            String providerClass) {
        for (Object o : listed(picker)) {
            if (o instanceof LauncherAppWidgetProviderInfo
                    && ((LauncherAppWidgetProviderInfo) o).provider.getClassName().equals(providerClass)) {
                return new PendingAddWidgetInfo(launcher, (LauncherAppWidgetProviderInfo) o, null);
            }
        }
        throw new AssertionError(providerClass + " not listed");
    }

    /**
     * Depth-first search for a host view whose tag is a LauncherAppWidgetInfo of the given
     * provider; children are visited in index order, so with two such widgets the first one found
     * wins, and null means none is attached.
     */
    private static LauncherAppWidgetHostView findWidget(View root, ComponentName provider) {
        if (root instanceof LauncherAppWidgetHostView && root.getTag() instanceof LauncherAppWidgetInfo
                && provider.equals(((LauncherAppWidgetInfo) root.getTag()).providerName)) {
            return (LauncherAppWidgetHostView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                LauncherAppWidgetHostView found = findWidget(((ViewGroup) root).getChildAt(i), provider);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drops the own widget descriptor at (x, y) of the first page and gives its view. */
    private LauncherAppWidgetHostView place(Launcher launcher, Class<?> descriptor, int x, int y)
            throws InterruptedException {
        // Takes the entry from the picker's own list, then adds it with addAppWidgetFromDrop
        // instead of a simulated drag; x and y are passed as the target cell.
        WidgetsContainerView picker = openPicker(launcher);
        launcher.addAppWidgetFromDrop(entryFor(launcher, picker, descriptor.getName()),
                Favorites.CONTAINER_DESKTOP, launcher.getWorkspace().getScreenIdForPageIndex(0),
                new int[] {x, y}, null);
        // Leaves the overview state without animation before searching the workspace; the assert
        // turns a failed add into a clear failure.
        launcher.showWorkspace(false);
        LauncherAppWidgetHostView view = findWidget(launcher.getWorkspace(),
                new ComponentName(context, descriptor.getName()));
        assertNotNull(view);
        return view;
    }

    /** Long-presses a placed widget: its popup, laid out. */
    private View showPopup(LauncherAppWidgetHostView host) {
        // Robolectric records the last PopupWindow the application showed, which is read back
        // after the long press.
        assertTrue(host.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        // The content is measured within 1080 x 1920 and laid out at its measured size, so lists
        // inside it create the child views that tests click by index.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    /** The picker's entry of providerClass, scrolled into view. */
    private static WidgetCell cellFor(WidgetsContainerView picker, String providerClass) {
        // RecyclerView attaches views only for rows near the visible range, so each row holding
        // the provider is scrolled to, and the looper is idled to bind it, before the tree is
        // searched.
        WidgetsModel model = picker.getRecyclerView().getWidgets();
        for (int i = 0; i < model.getCount(); i++) {
            for (Object o : model.getWidgetsFor(i)) {
                if (o instanceof LauncherAppWidgetProviderInfo && ((LauncherAppWidgetProviderInfo) o)
                        .provider.getClassName().equals(providerClass)) {
                    picker.getRecyclerView().scrollToPosition(i);
                    ShadowLooper.idleMainLooper();
                }
            }
        }
        // Cells are matched by their PendingAddWidgetInfo tag, since only bound cells are in the
        // tree; an unbound or missing entry throws AssertionError.
        ArrayList<View> cells = new ArrayList<>();
        collectCells(picker, cells);
        for (View v : cells) {
            if (v.getTag() instanceof PendingAddWidgetInfo && ((PendingAddWidgetInfo) v.getTag())
                    .componentName.getClassName().equals(providerClass)) {
                return (WidgetCell) v;
            }
        }
        throw new AssertionError(providerClass + " not shown");
    }

    /**
     * Collects WidgetCell views depth-first and does not descend into a cell, so a cell nested
     * inside another would be missed.
     */
    private static void collectCells(View root, ArrayList<View> out) {
        if (root instanceof WidgetCell) {
            out.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectCells(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with no meta
     * state, and dispatches it to the drag layer synchronously, which is why it can be recycled
     * right after.
     */
    private static void touch(Launcher launcher, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        launcher.getDragLayer().dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void thePickerListsOwnAndSystemWidgetsAndADroppedClockStaysAfterARestart() throws Exception {
        installTestProvider();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class);
        Launcher launcher = start(controller);
        WidgetsContainerView picker = openPicker(launcher);
        // Labels of provider entries are gathered so that every assertion message shows the whole
        // listed set when a label is missing.
        ArrayList<String> labels = new ArrayList<>();
        for (Object o : listed(picker)) {
            if (o instanceof LauncherAppWidgetProviderInfo) {
                labels.add(((LauncherAppWidgetProviderInfo) o).label);
            }
        }
        assertTrue(labels.toString(), labels.contains(context.getString(R.string.color_clock_label)));
        assertTrue(labels.toString(), labels.contains(context.getString(R.string.flower_clock_label)));
        assertTrue(labels.toString(), labels.contains("Test Weather"));
        // Back closes the picker (nothing else is open); it opens again from the edit bar.
        launcher.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());
        picker = openPicker(launcher);

        // The colour clock (2 x 2) is dragged from the picker so that it covers cells 1..2, 2..3.
        WidgetCell entry = cellFor(picker, ColorClockWidget.class.getName());
        // from receives the entry's top-left in drag layer coordinates and scale its scale there,
        // so the size is scaled before halving to press on the entry's centre; the down event
        // gives the drag controller a start point before the long click begins the drag.
        int[] from = new int[2];
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(entry, from);
        touch(launcher, MotionEvent.ACTION_DOWN, (int) (from[0] + entry.getWidth() * scale / 2),
                (int) (from[1] + entry.getHeight() * scale / 2));
        assertTrue(entry.performLongClick());
        assertTrue(launcher.getDragController().isDragging());
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        // The target is two cells across and three cells down from the page's padded origin,
        // converted in place to drag layer coordinates; a 2 x 2 clock centred there covers columns
        // 1..2 and rows 2..3, which gives the cellX 1 and cellY 2 checked below.
        int[] to = {page.getPaddingLeft() + 2 * page.cellWidth, page.getPaddingTop() + 3 * page.cellHeight};
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, to);
        // A move and then an up at the same point drop the clock; the one-second idle lets the
        // drop and its database write finish.
        touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(launcher, MotionEvent.ACTION_UP, to[0], to[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ComponentName clockProvider = new ComponentName(context, ColorClockWidget.class.getName());
        // Selects favorites rows of item type 5 that carry a provider name; exactly one must
        // exist, with the clock's flattened component name and the drop's position and 2 x 2 span.
        try (Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null,
                Favorites.ITEM_TYPE + " = 5 AND " + Favorites.APPWIDGET_PROVIDER + " IS NOT NULL", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(clockProvider.flattenToString(),
                    c.getString(c.getColumnIndexOrThrow(Favorites.APPWIDGET_PROVIDER)));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX)));
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY)));
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX)));
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY)));
        }

        // Recreating the activity rebuilds the workspace from the stored row, so finding the clock
        // again at the same cell, with a ColorClockWidgetView inside, shows the drop was
        // persisted.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LauncherAppWidgetHostView clock = findWidget(controller.get().getWorkspace(), clockProvider);
        assertNotNull(clock);
        assertTrue(clock.getChildAt(0) instanceof ColorClockWidgetView);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) clock.getLayoutParams();
        assertEquals(1, lp.cellX);
        assertEquals(2, lp.cellY);
        assertEquals(2, lp.cellHSpan);
    }

    @Test
    public void theColourClockShowsTheCurrentTime() throws Exception {
        // The device's clock (Robolectric's) reads 14:37 past its start.
        ShadowSystemClock.advanceBy(Duration.ofHours(14).plusMinutes(37));
        Launcher launcher = start(Robolectric.buildActivity(Launcher.class));
        // The clock is placed at cell (0, 0), and the idle runs anything posted while it was
        // attached before its texts are read.
        ColorClockWidgetView clock = (ColorClockWidgetView) place(launcher, ColorClockWidget.class, 0, 0).getChildAt(0);
        ShadowLooper.idleMainLooper();
        // Expected hour and minute are formatted from the same shadowed system time in the default
        // locale, so the check holds whatever time the device clock started from.
        Date now = new Date(ShadowSystem.currentTimeMillis());
        assertEquals(new SimpleDateFormat("HH", Locale.getDefault()).format(now),
                clock.getBinding().firstClock.getText().toString());
        assertEquals(new SimpleDateFormat("mm", Locale.getDefault()).format(now),
                clock.getBinding().secondClock.getText().toString());
    }

    @Test
    public void theStyleChosenInThePopupIsStoredAndShown() throws Exception {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class);
        Launcher launcher = start(controller);
        LauncherAppWidgetHostView host = place(launcher, ColorClockWidget.class, 0, 0);
        // The widget id ties the popup's choice to the theme config stored for this widget.
        int id = ((LauncherAppWidgetInfo) host.getTag()).appWidgetId;
        // The list found as R.id.p5 in the laid-out popup must hold three items, and clicking the
        // one at index 1 must store clock_2 for this widget id.
        RecyclerView styles = showPopup(host).findViewById(R.id.p5);
        assertEquals(3, styles.getAdapter().getItemCount());
        styles.getChildAt(1).performClick();

        // The choice is checked in the stored config, the view's widgetType field and the view
        // tree, where b6 must hold exactly one child, the binding2 root, so a style added beside
        // an older one fails.
        assertEquals("clock_2", WidgetThemeConfig.Companion.getWidgetType(context, id));
        ColorClockWidgetView clock = (ColorClockWidgetView) host.getChildAt(0);
        assertEquals("clock_2", clock.widgetType);
        assertNotNull(clock.getBinding2());
        ViewGroup panel = clock.findViewById(R.id.b6);
        assertEquals(1, panel.getChildCount());
        assertTrue(clock.getBinding2().getRoot().getParent() == panel);

        // After recreation the clock view is a new instance built from the stored type, so
        // repeating the checks on it shows the style survived.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clock = (ColorClockWidgetView) findWidget(controller.get().getWorkspace(),
                new ComponentName(context, ColorClockWidget.class.getName())).getChildAt(0);
        assertEquals("clock_2", clock.widgetType);
        panel = clock.findViewById(R.id.b6);
        assertEquals(1, panel.getChildCount());
        assertTrue(clock.getBinding2().getRoot().getParent() == panel);
    }

    /**
     * A calendar provider with two events today: a daily series begun a week ago, whose next
     * occurrence is in the second after the query's start (a series counts in whole seconds), and
     * a single event three hours after the start.
     */
    public static class TestCalendarProvider extends TestApps.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // args[1] is read as the start of the queried window in milliseconds, and every time
            // in the rows is relative to it, so the test does not depend on the date.
            long start = Long.parseLong(args[1]);
            // Each row has six values matched to the projection by position, so a projection of
            // any other length makes addRow throw IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"Lunch", "-16711936", start + 3 * 3600_000L, start + 4 * 3600_000L, null, null});
            // Rounds start down to a whole second, adds one second and goes back seven days: with
            // start = 1_000_500 ms the series begins at 1_001_000 ms minus seven days, so today's
            // occurrence falls 500 ms after start, ahead of the single event at three hours.
            long series = start - start % 1000 + 1000 - 7 * 86400_000L;
            c.addRow(new Object[] {"Standup", "-16776961", series, series + 3600_000L, "FREQ=DAILY", null});
            return c;
        }
    }

    @Test
    public void theCalendarAgendaAsksForAccessThenShowsTheDaysEvents() throws Exception {
        // Registers the provider under the calendar authority so the widget's queries reach it,
        // and denies READ_CALENDAR so that the widget first shows its permission button.
        Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
        Launcher launcher = start(Robolectric.buildActivity(Launcher.class));
        LauncherAppWidgetHostView host = place(launcher, CalendarLibWidget.class, 0, 0);
        int id = ((LauncherAppWidgetInfo) host.getTag()).appWidgetId;
        // The theme screen's choice: the agenda style.
        launcher.sendBroadcast(new Intent("clock_calendar_refresh_action")
                .setPackage(context.getPackageName())
                .putExtra("widget_id", id)
                .putExtra("widget_bean", "{\"type\":\"nice_calendar_6\",\"span_x\":4}"));
        // Idling delivers the package-restricted broadcast, with its widget id and JSON bean,
        // before the stored type is read.
        ShadowLooper.idleMainLooper();
        assertEquals("nice_calendar_6", WidgetThemeConfig.Companion.getWidgetType(context, id));
        View permission = host.findViewById(R.id.permission_button);
        assertEquals(View.VISIBLE, permission.getVisibility());
        // The click must request READ_CALENDAR from the activity; Robolectric records the request
        // and shows no dialog.
        permission.performClick();
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CALENDAR));

        // The grant is made on the shadow before the result is delivered by hand, so the
        // permission check passes when the widget reloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        launcher.onRequestPermissionsResult(3002, new String[] {Manifest.permission.READ_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        TextView first = host.findViewById(R.id.event_title_1);
        View second = host.findViewById(R.id.event_row_2);
        // Events may arrive asynchronously, so this waits up to 100 rounds of 20 ms, about 2
        // seconds, for the second row to show, idling the looper each round.
        for (int i = 0; i < 100 && second.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // With two events the first two rows are filled, Standup before Lunch by start time, while
        // the permission button and the third row stay hidden.
        assertEquals(View.GONE, host.findViewById(R.id.permission_button).getVisibility());
        assertEquals("Standup", first.getText().toString());
        assertEquals("Lunch", ((TextView) host.findViewById(R.id.event_title_2)).getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.event_row_3).getVisibility());
    }

    @Test
    public void tappingTheBoostWidgetUpdatesItsMemoryFigure() throws Exception {
        // Memory figures are set on the shadowed ActivityManager relative to ProcessUtil's total,
        // with half of it free at first.
        long total = ProcessUtil.getTotalMemory();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = total / 2;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        // A custom widget row with the boost id is inserted at cell (3, 0) of screen 0 before the
        // launcher starts, so the first load binds it there.
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_CUSTOM_APPWIDGET);
        values.put(Favorites.APPWIDGET_ID, Launcher.BOOST_WIDGET_ID);
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, 0);
        values.put(Favorites.CELLX, 3);
        values.put(Favorites.CELLY, 0);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, values);
        Launcher launcher = start(Robolectric.buildActivity(Launcher.class));
        // getChildAt(3, 0) gives the view occupying that cell, and the gauge is looked up inside
        // it.
        View boost = ((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(3, 0);
        LoadingCircle gauge = boost.findViewById(R.id.loading_circle);
        assertNotNull(gauge);
        assertEquals(context.getString(R.string.clear_memory_title),
                ((ClearViewIconCircle) gauge.getParent()).getTitle());

        // With a quarter free, the used share is three quarters, so the click must set the sweep
        // to (total - total / 4) / total * 360, that is 270 degrees within 0.01.
        memory.availMem = total / 4;
        shadowOf(am).setMemoryInfo(memory);
        gauge.performClick();
        assertEquals((total - total / 4) / (float) total * 360, gauge.getCurrentSweepAngle(), 0.01f);
        // Three simulated seconds after the click, the next activity started by the launcher must
        // be ClearAdDialogActivity.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(com.soltalor.launcher.widget.afastview.ClearAdDialogActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFreshInstallsFirstPageShowsTheWeatherAndBoostWidgetsAndTheBoostTapOpensItsPopup() {
        // With no rows inserted, the first page must show the weather widget's id at cell (0, 0)
        // and a gauge at (0, 2), whose click must start ClearAdDialogActivity within three
        // simulated seconds.
        Launcher launcher = start(Robolectric.buildActivity(Launcher.class));
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        assertEquals(Launcher.WEATHER_WIDGET_ID, ((LauncherAppWidgetInfo) page.getChildAt(0, 0).getTag()).appWidgetId);
        page.getChildAt(0, 2).findViewById(R.id.loading_circle).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(com.soltalor.launcher.widget.afastview.ClearAdDialogActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
