/*
 * Drives the Launcher's app drawer under Robolectric with three installed test apps. It covers
 * opening the drawer from the first dock icon, the app list and the recent row, search filtering,
 * the style and background pickers, and how the home screen hides and returns. setUp clears the
 * sort manager's singleton before installing the apps, and tearDown clears it again, so each
 * Launcher builds its own manager. Helpers read the drawer's RecyclerView cells by view type: type
 * 1 is treated as the app list and type 2 as the recent row. Other helpers walk view trees to find
 * an icon by its title.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.midelor.AppsCustomizePagedView;
import com.midelor.BubbleTextView;
import com.midelor.R;
import com.midelor.allapps.AllAppsContainerView;
import com.midelor.sort.DrawerSortByFavoriteManager;
import com.midelor.ui.RevealBackgroundView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The app drawer opened from the Launcher: its list, recent row, search, style and background. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ComponentName calc;
    private ComponentName camera;

    @Before
    public void setUp() throws Exception {
        // Cleared before anything in this test can call getInstance, so the first call binds the
        // manager to this test's context.
        resetSortManager();
        TestApps.install(context, "com.example.notes", "Notes");
        // install returns the app's ComponentName, which is kept to compare with the intents of
        // started activities.
        camera = TestApps.install(context, "com.example.camera", "Camera");
        calc = TestApps.install(context, "com.example.calc", "Calculator");
    }

    @After
    public void tearDown() throws Exception {
        resetSortManager();
    }

    /** The manager is a singleton bound to its first context; each test gets its own. */
    private static void resetSortManager() throws Exception {
        Field instance = DrawerSortByFavoriteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is what Field.set takes for a static field, so this writes null into the
        // singleton slot.
        instance.set(null, null);
    }

    private static void idle() {
        // Runs main-looper tasks queued within one second, so posted drawer work finishes before
        // the assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Launcher startAndOpenDrawer() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        // The hotseat's first child is the one clicked to open the drawer; the visibility
        // assertion below fails if that click does not open it.
        launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, launcher.getAppsView().getVisibility());
        return launcher;
    }

    /** The titles of the drawer's list cells of viewType, in order. */
    private static ArrayList<String> shown(AllAppsContainerView appsView, int viewType) {
        // R.id.i is looked up as the drawer's RecyclerView. Only attached children are read, so
        // cells scrolled off screen are not counted.
        RecyclerView list = appsView.findViewById(R.id.i);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            // Cells of other view types are skipped. Each matching cell is cast to BubbleTextView,
            // so a matching cell of another class throws ClassCastException.
            if (holder.getItemViewType() == viewType) {
                titles.add(((BubbleTextView) child).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Depth-first search that checks each child before descending into it, and returns the first
     * match in child order or null.
     */
    private static BubbleTextView findIcon(ViewGroup root, String title) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof BubbleTextView && title.equals(((BubbleTextView) child).getText().toString())) {
                return (BubbleTextView) child;
            }
            if (child instanceof ViewGroup) {
                BubbleTextView found = findIcon((ViewGroup) child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDefaultSlideHidesTheHomeScreenUnderTheDrawerUntilItCloses() {
        Launcher launcher = startAndOpenDrawer();
        // These three views must be hidden while the drawer is open, then shown again at full
        // alpha once it closes.
        View[] home = {launcher.getWorkspace(), launcher.getHotseat(), launcher.getSearchBar()};
        for (View view : home) {
            assertFalse(view.isShown());
        }

        launcher.onBackPressed();
        idle();

        assertEquals(View.GONE, launcher.getAppsView().getVisibility());
        for (View view : home) {
            assertTrue(view.isShown());
            // The delta of 0 makes this an exact check, so a fade left part way fails.
            assertEquals(1f, view.getAlpha(), 0f);
        }
    }

    @Test
    public void theDrawerListsTheAppsByTitleAndALaunchedAppJoinsTheRecentRow() throws InterruptedException {
        Launcher launcher = startAndOpenDrawer();
        AllAppsContainerView appsView = launcher.getAppsView();
        // The apps were installed as Notes, Camera, Calculator but appear in title order.
        ArrayList<String> apps = shown(appsView, 1);
        assertEquals("[Calculator, Camera, Notes]", apps.toString());
        // The recent row starts empty because nothing has been launched yet.
        assertTrue(shown(appsView, 2).isEmpty());

        findIcon(appsView.findViewById(R.id.i), "Camera").performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(camera, started.getComponent());
        // The recent row fills after the launch rather than at once, so the test waits on the
        // condition instead of one idle pass.
        TestApps.waitFor(() -> !shown(appsView, 2).isEmpty());

        assertEquals("[Camera]", shown(appsView, 2).toString());
        // Launching an app leaves the main list unchanged.
        assertEquals("[Calculator, Camera, Notes]", shown(appsView, 1).toString());

        // Back closes the drawer.
        launcher.onBackPressed();
        idle();
        assertEquals(View.GONE, appsView.getVisibility());
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
    }

    @Test
    public void anAppStartedByAGestureJoinsTheRecentRow() throws InterruptedException {
        // Assigns an action to the swipe-down gesture, with its target written as "package;class".
        // commit writes synchronously, so the Launcher built next reads the value.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_guesture_swipe_down", "6")
                .putString("pref_guesture_swipe_down_string", "com.example.camera;com.example.camera.MainActivity")
                .commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Four events at x 150, with y at 60, 110, 160 and 210 and event times 20 ms apart: a
            // downward swipe of 150 pixels on the workspace.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 150, 60 + i * 50, 0);
            launcher.getWorkspace().dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(camera, shadowOf(launcher).getNextStartedActivity().getComponent());
        // The drawer is opened through the all-apps button here, not through startAndOpenDrawer.
        launcher.getAllAppsButton().performClick();
        TestApps.waitFor(() -> !shown(launcher.getAppsView(), 2).isEmpty());
        assertEquals("[Camera]", shown(launcher.getAppsView(), 2).toString());
    }

    @Test
    public void searchingFiltersTheAppsAndClearingShowsThemAll() {
        Launcher launcher = startAndOpenDrawer();
        AllAppsContainerView appsView = launcher.getAppsView();
        // R.id.A0 is looked up as the search field.
        EditText field = appsView.findViewById(R.id.A0);
        assertNotNull(field);

        // "ca" matches Calculator and Camera but not Notes; the empty query below brings back all
        // three.
        field.setText("ca");
        idle();
        assertEquals("[Calculator, Camera]", shown(appsView, 1).toString());

        field.setText("");
        idle();
        assertEquals("[Calculator, Camera, Notes]", shown(appsView, 1).toString());
    }

    /** Picks row index of the open list dialog (a picker). */
    private static void pick(int index) {
        // Takes the most recent dialog; it must be an androidx AlertDialog or the cast throws.
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        // Passes index as the row view's position and also as its id. The row must already be laid
        // out, or getChildAt returns null.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    @Test
    public void horizontalStyleAndDarkBackgroundChangeTheDrawer() {
        Launcher launcher = startAndOpenDrawer();
        AllAppsContainerView appsView = launcher.getAppsView();
        RevealBackgroundView reveal = appsView.findViewById(R.id.d);
        // Before any change, the reveal background is a transparent ColorDrawable.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) reveal.getBackgroundDrawable()).getColor());

        // The style and background options are chosen by row position, 2 and then 1, so reordering
        // the picker rows changes what the test selects.
        appsView.showDrawerStylePicker();
        pick(2);
        idle();
        appsView.showBackgroundColorPicker();
        pick(1);
        idle();

        // isHorizontal is a static flag, so its value outlives this Launcher.
        assertTrue(AllAppsContainerView.isHorizontal);
        assertEquals(appsView.findViewById(R.id.f), appsView.getContentView());
        assertEquals(View.VISIBLE, appsView.findViewById(R.id.f).getVisibility());
        // After the switch, R.id.f is both the content view and visible, while R.id.b is gone.
        assertEquals(View.GONE, appsView.findViewById(R.id.b).getVisibility());
        AppsCustomizePagedView pages = appsView.findViewById(R.id.g);
        assertEquals(1, pages.getPageCount());
        ViewGroup page = (ViewGroup) pages.getPageAt(0);
        // All three apps fit on a single page.
        assertEquals(3, page.getChildCount());
        assertEquals(context.getColor(R.color.m), findIcon(page, "Notes").getCurrentTextColor());
        // After the background pick, the reveal view holds this exact color.
        assertEquals(0x40000000, ((ColorDrawable) reveal.getBackgroundDrawable()).getColor());
    }

    @Test
    public void aRecreatedLauncherLeavesOnlyItsNewDrawerListeningToTheSortManager() {
        org.robolectric.android.controller.ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        // recreate replaces the activity inside the same controller, so first.get() afterwards
        // returns the new Launcher.
        first.recreate();
        idle();
        java.util.List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(
                DrawerSortByFavoriteManager.getInstance(context), "listeners");
        // The listener list holds exactly one entry, the new Launcher's drawer; the destroyed
        // Launcher's drawer must no longer be registered.
        assertEquals(java.util.Collections.singletonList(first.get().getAppsView()), listeners);
    }
}
