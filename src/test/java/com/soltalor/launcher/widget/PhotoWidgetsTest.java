/*
 * Tests the photo frame and the roll photo strip, both placed on the desktop through the
 * launcher's widget picker. Before each test the launcher app state is rebuilt and the static
 * photo cache emptied, because both would otherwise carry over between tests. FakeMediaStore
 * serves MediaStore image queries from a static row list, writeImage makes solid PNG files, place
 * drops a widget at a cell and hands back its inner view, and answerPicker answers the content
 * request an activity opened. The tests follow the crop flow into the frame, a resize that
 * survives a relaunch, and the strip's past-years photos being replaced by photos picked in its
 * editor.
 */
package com.soltalor.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.photoframe.CropPhotoActivity;
import com.midelor.photoframe.FrameRahmenWidget;
import com.midelor.photoframe.util.PhotoWidgetFactory;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetHostView;
import com.soltalor.launcher.LauncherAppWidgetInfo;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.widget.custom.PhotoFrameWidget;
import com.soltalor.launcher.widget.custom.RollPhotoEditActivity;
import com.soltalor.launcher.widget.custom.RollPhotoLibWidget;
import com.soltalor.launcher.widget.custom.RollPhotoLibWrapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import photo.roll.PhotoCache;
import photo.roll.RollPhotoViewPreview;

/** The photo frame (crop into the frame) and the roll photo strip with its editor. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newAppState() throws ReflectiveOperationException {
        TestApps.newLauncherAppState();
        // The cache is static, so photos from an earlier test would otherwise still be listed.
        PhotoCache.cachedPhotos.clear();
    }

    /** MediaStore images: rows of {path, date taken}. */
    public static class FakeMediaStore extends TestApps.QueryOnlyProvider {
        /**
         * Static so the test can fill it before the provider exists; each row is {file path, date
         * in millis}, and the test that uses it clears it first.
         */
        static final List<Object[]> rows = new ArrayList<>();

        /**
         * The uri, selection, arguments and order are ignored, so every row is returned on every
         * query.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The DATA column gets the path and every other requested column gets the
                    // date: a projection {DATA, DATE_TAKEN} yields {path, millis}.
                    values[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /**
     * Writes a 400 by 600 bitmap of one colour as PNG into the app's files directory; the same
     * name overwrites the earlier file, and PNG is lossless so the colour reads back unchanged.
     */
    private File writeImage(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Drops an own widget on the first page at cell from the picker; gives the widget's own view. */
    private View place(Launcher launcher, Class<?> descriptor, int... cell) throws InterruptedException {
        // The long click must be handled, which the assertion checks, before the widgets button is
        // tapped.
        assertTrue(launcher.getWorkspace().getPageAt(0).performLongClick());
        launcher.getWidgetsButton().performClick();
        WidgetsContainerView picker = launcher.getWidgetsView();
        // Waits until the picker has loaded its entries.
        TestApps.waitFor(() -> !picker.isEmpty());
        LauncherAppWidgetProviderInfo entry = null;
        // Every group is scanned; if several entries have the descriptor's class as provider, the
        // last one found is used.
        for (int i = 0; i < picker.getRecyclerView().getWidgets().getCount(); i++) {
            for (Object o : picker.getRecyclerView().getWidgets().getWidgetsFor(i)) {
                if (o instanceof LauncherAppWidgetProviderInfo && ((LauncherAppWidgetProviderInfo) o)
                        .provider.getClassName().equals(descriptor.getName())) {
                    entry = (LauncherAppWidgetProviderInfo) o;
                }
            }
        }
        assertNotNull(descriptor + " listed", entry);
        // Adds the widget directly at the given cell of the first page's screen id.
        launcher.addAppWidgetFromDrop(new PendingAddWidgetInfo(launcher, entry, null), Favorites.CONTAINER_DESKTOP,
                launcher.getWorkspace().getScreenIdForPageIndex(0), cell, null);
        launcher.showWorkspace(false);
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        ComponentName provider = new ComponentName(context, descriptor.getName());
        // Looks up the placed widget by its provider name in the tag and returns the host view's
        // first child, which is the widget's own view.
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            View child = page.getShortcutsAndWidgets().getChildAt(i);
            if (child.getTag() instanceof LauncherAppWidgetInfo
                    && provider.equals(((LauncherAppWidgetInfo) child.getTag()).providerName)) {
                return ((LauncherAppWidgetHostView) child).getChildAt(0);
            }
        }
        // Reached only when no child on the page has that provider.
        throw new AssertionError(descriptor + " not placed");
    }

    /** The system picker the activity opened answers with the given result. */
    private static void answerPicker(Activity activity, Intent result) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The next activity started for a result must be the content picker.
        assertTrue(pick.getAction(), pick.getAction().equals(Intent.ACTION_GET_CONTENT));
        // Delivers RESULT_OK with the given data back to the activity, then idles so its result
        // handling runs.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPickedPhotoIsCroppedIntoTheFrameAndTheWidgetShowsIt() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        ViewGroup wrap = (ViewGroup) place(launcher, PhotoFrameWidget.class, 1, 2);
        FrameRahmenWidget frame = (FrameRahmenWidget) wrap.getChildAt(0);
        ImageView photoView = (ImageView) frame.getChildAt(0);
        // A new frame shows no photo yet.
        assertNull(photoView.getDrawable());

        // Clearing the queue makes the next read return the intent from this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        frame.performClick();
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        CropPhotoActivity activity = Robolectric.buildActivity(CropPhotoActivity.class, crop).setup().get();
        // A new frame has no photo yet, so the crop screen opens the picker at once.
        answerPicker(activity, new Intent().setData(Uri.fromFile(writeImage("photo.png", 0xFFFF0000))));
        // Tapping view a ends the crop screen.
        activity.findViewById(R.id.a).performClick();
        assertTrue(activity.isFinishing());

        // The widget id travels in the crop intent (-1 if missing) and keys the frame's saved
        // photo list.
        int widgetId = crop.getIntExtra(FrameRahmenWidget.EXTRA_WIDGET_ID, -1);
        List<String> photos = new PhotoWidgetFactory(context).getPhotoWidgetInfo(widgetId).getItemList();
        assertEquals(1, photos.size());
        Bitmap cropped = BitmapFactory.decodeFile(photos.get(0));
        // The frame's size; the photo shows in the hole, the frame's border around it.
        assertEquals(200, cropped.getWidth());
        // The centre pixel comes from the red test image.
        assertEquals(0xFFFF0000, cropped.getPixel(100, 100));
        // The corner pixel (5, 5) carries the frame's border colour.
        assertEquals(0xFF8D6E63, cropped.getPixel(5, 5));
        ShadowLooper.idleMainLooper();
        // After idling the widget has picked up the cropped photo.
        assertNotNull(photoView.getDrawable());
    }

    @Test
    public void theFramesResizeButtonOpensAFrameWhoseDraggedEdgeWidensTheWidgetForGood() throws Exception {
        Launcher launcher = TestApps.startLauncher();
        ViewGroup wrap = (ViewGroup) place(launcher, PhotoFrameWidget.class, 1, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((ViewGroup) wrap.getChildAt(0)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DragLayer dragLayer = launcher.getDragLayer();
        View resizeFrame = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
        int cellWidth = ((CellLayout) launcher.getWorkspace().getPageAt(0)).cellWidth;
        // The right edge is dragged one cell further and let go.
        long now = SystemClock.uptimeMillis();
        // The touch starts on the resize frame's last pixel column, halfway down, on its right
        // edge.
        float x = resizeFrame.getWidth() - 1;
        float y = resizeFrame.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The down is at x, the move and up at x plus one cell width, all with the same event
            // time.
            resizeFrame.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x + (i > 0 ? cellWidth : 0), y, 0));
        }
        // Letting go removes the resize frame from the drag layer.
        assertNull(resizeFrame.getParent());
        // The span sits on the layout params of the widget's host view, the wrap's parent.
        assertEquals(3, ((CellLayout.LayoutParams) ((View) wrap.getParent()).getLayoutParams()).cellHSpan);

        // A new app state and launcher reload the desktop from what was stored, so a span of 3
        // here shows the resize was saved.
        TestApps.newLauncherAppState();
        Launcher again = TestApps.startLauncher();
        CellLayout page = (CellLayout) again.getWorkspace().getPageAt(0);
        ComponentName provider = new ComponentName(context, PhotoFrameWidget.class.getName());
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            View child = page.getShortcutsAndWidgets().getChildAt(i);
            if (child.getTag() instanceof LauncherAppWidgetInfo
                    && provider.equals(((LauncherAppWidgetInfo) child.getTag()).providerName)) {
                assertEquals(3, ((CellLayout.LayoutParams) child.getLayoutParams()).cellHSpan);
                return;
            }
        }
        throw new AssertionError("photo frame not bound again");
    }

    @Test
    public void theStripShowsThisDayInPastYearsAndTheEditorKeepsPickedPhotos() throws Exception {
        // Each pass takes one more year off the same day and time, giving photos dated exactly 1,
        // 2 and 3 years ago.
        Calendar day = Calendar.getInstance();
        FakeMediaStore.rows.clear();
        for (int years = 1; years <= 3; years++) {
            day.add(Calendar.YEAR, -1);
            FakeMediaStore.rows.add(new Object[] {
                    writeImage("past" + years + ".png", 0xFF00FF00).getPath(), day.getTimeInMillis()});
        }
        // Two days before the three-years-ago date, so not on this day; the strip must leave it
        // out.
        day.add(Calendar.DAY_OF_MONTH, -2);
        FakeMediaStore.rows.add(new Object[] {writeImage("other.png", 0xFF0000FF).getPath(), day.getTimeInMillis()});
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registered under the MediaStore authority so the widget's image queries reach
        // FakeMediaStore.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(media);

        Launcher launcher = TestApps.startLauncher();
        RollPhotoLibWrapView widget = (RollPhotoLibWrapView) place(launcher, RollPhotoLibWidget.class, 0, 0);
        RecyclerView strip = widget.getRollPhotoViewPreview().getRollPhotoView().recyclerView;
        // Three items: only the past-year photos on this day.
        TestApps.waitFor(() -> strip.getAdapter().getItemCount() == 3);

        // Tapping the second photo opens the editor there (taps in the widget's first second,
        // by the wall clock, are ignored).
        Thread.sleep(1100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Position 1 is the second photo of the strip.
        strip.getLayoutManager().findViewByPosition(1).performClick();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RollPhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        ActivityController<RollPhotoEditActivity> editor = Robolectric.buildActivity(RollPhotoEditActivity.class, edit);
        RollPhotoEditActivity activity = editor.setup().get();
        // The editor opens on the tapped photo: the second of three.
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.duration_count_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quantity_count).getVisibility());

        // Switch to two picked photos and save.
        ((android.widget.CompoundButton) activity.findViewById(R.id.T2)).setChecked(false);
        ((android.widget.CompoundButton) activity.findViewById(R.id.W3)).setChecked(true);
        Intent picked = new Intent();
        // The picker result carries two file uris in its ClipData, the first with an empty label.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(writeImage("pick1.png", 0xFFFFFF00)));
        clip.addItem(new ClipData.Item(Uri.fromFile(writeImage("pick2.png", 0xFFFF00FF))));
        picked.setClipData(clip);
        answerPicker(activity, picked);
        // The editor's preview shows the two copies once they are stored.
        RecyclerView preview = ((RollPhotoViewPreview) ((ViewGroup) activity.findViewById(R.id.tv_start_time))
                .getChildAt(0)).getRollPhotoView().recyclerView;
        // The editor stores copies of the picked files; the preview reaches two items once both
        // are stored.
        TestApps.waitFor(() -> preview.getAdapter().getItemCount() == 2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Tapping view gone saves and closes the editor.
        activity.findViewById(R.id.gone).performClick();
        assertTrue(activity.isFinishing());
        // The fallbacks are the opposite of the expected values, so both settings must actually
        // have been stored.
        assertTrue(prefs.getBoolean("selected_enable", false));
        assertFalse(prefs.getBoolean("past_year_enable", true));
        // The desktop strip itself changes to the two picked photos.
        TestApps.waitFor(() -> strip.getAdapter().getItemCount() == 2);
    }
}
