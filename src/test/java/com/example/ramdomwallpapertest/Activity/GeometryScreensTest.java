/*
 * Drives the geometry wallpaper activities end to end under Robolectric, building each screen by
 * hand from the intent the previous one started. The creator travels between screens in the
 * BITMAP_CREATOR_ID extra. AsyncTasks are made to run inline before every test. Tests then block
 * on TestApps.waitFor or step the paused main looper until the editor's rendered picture becomes
 * the sticker container's background. Private fields such as mBitmapFull, mRenderer and
 * textureFiles are read by reflection, so what was shown can be compared with what was written,
 * set or handed to the GL renderer.
 */
package com.example.ramdomwallpapertest.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.parallax.wallpaper.ParallaxRenderer;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.prime.PrimeActivityShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import geometry.ParallaxFiles;
import geometry.RandomUtils;

/**
 * The geometry wallpaper screens: creator grid, variants, editor (refresh, palette, stickers,
 * wallpaper, save). Work the screens hand to background threads runs on the calling thread here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeometryScreensTest {

    /**
     * Runs before any activity is built, so every AsyncTask a screen submits executes at once on
     * the submitting thread.
     */
    @Before
    public void runBackgroundWorkInline() {
        // This replaces the executor that Robolectric's paused AsyncTask shadow would otherwise
        // queue tasks on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running posted work and delayed messages due
        // in that window. It is used after setup or clicks whose effects are posted rather than
        // immediate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static MainActivity startEditor(int creatorId) throws InterruptedException {
        // setup() takes the editor through create, start and resume; the call then blocks until
        // its first picture is shown.
        return awaitBitmap(Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("BITMAP_CREATOR_ID", creatorId)).setup().get());
    }

    /** The editor renders its picture in the background and then shows it. */
    private static MainActivity awaitBitmap(MainActivity editor) throws InterruptedException {
        // instanceof is false for null, so a container with no background yet keeps the wait
        // going.
        TestApps.waitFor(() -> editor.findViewById(R.id.STICKER_CONTAINER).getBackground() instanceof BitmapDrawable);
        return editor;
    }

    private static Bitmap shownBitmap(Activity editor) {
        View container = editor.findViewById(R.id.STICKER_CONTAINER);
        // The casts are unchecked, so callers must first have waited through awaitBitmap.
        // Otherwise this throws ClassCastException or NullPointerException.
        return ((BitmapDrawable) container.getBackground()).getBitmap();
    }

    @Test
    public void gridOpensVariantsAndAVariantOpensTheEditor() throws InterruptedException {
        Activity grid = Robolectric.buildActivity(GeometryActivity.class).setup().get();
        idle();
        RecyclerView creators = grid.findViewById(R.id.geometry_recycler_view);
        // The grid must list 57 creators; the id taken from the started intent below is checked
        // against the same range, 1 to 57.
        assertEquals(57, creators.getAdapter().getItemCount());
        View first = creators.getChildAt(0);
        // Waits until the first cell has hidden its loading indicator before clicking it.
        TestApps.waitFor(() -> first.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);

        first.performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and its activity is built explicitly.
        Intent variantsIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShowByTypeActivity.class.getName(), variantsIntent.getComponent().getClassName());
        int id = variantsIntent.getIntExtra("BITMAP_CREATOR_ID", 0);
        assertTrue(id >= 1 && id <= 57);
        // The click must also have left a file at the creator path for that id.
        assertTrue(new File(RandomUtils.getCreatorPath(grid, id)).isFile());

        Activity variants = Robolectric.buildActivity(ShowByTypeActivity.class, variantsIntent).setup().get();
        idle();
        RecyclerView list = variants.findViewById(R.id.type_recycler_view);
        // The variants screen must offer four entries for the chosen creator.
        assertEquals(4, list.getAdapter().getItemCount());
        View variant = list.getChildAt(0);
        TestApps.waitFor(() -> variant.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);

        variant.performClick();
        Intent editorIntent = shadowOf(variants).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editorIntent.getComponent().getClassName());
        MainActivity editor = awaitBitmap(Robolectric.buildActivity(MainActivity.class, editorIntent).setup().get());
        Bitmap shown = shownBitmap(editor);
        // The editor's picture must be as wide as the display.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        // Lets the creator's frame-writing thread finish before the test ends.
        awaitParallaxFrames(editor);
    }

    /** Parallax creators write their layer frames on a thread of their own; let it finish. */
    private static void awaitParallaxFrames(Activity editor) throws InterruptedException {
        // Polls up to 50 times at 100 ms (about 5 s) while gifName is non-empty and no frame is
        // saved yet. With an empty gifName the loop body never runs. A timeout does not fail
        // anything. The fixed 200 ms sleep afterwards gives a writer that has begun saving time to
        // write the rest.
        for (int i = 0; i < 50 && !ParallaxFiles.gifName().isEmpty()
                && ParallaxFiles.listSavedFrames(editor).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
    }

    @Test
    public void parallaxPanelShowsTheCreatorsLayersInTheGlPreview() throws InterruptedException {
        // Creator 2 is the one used here for the parallax panel.
        MainActivity editor = startEditor(2);
        awaitParallaxFrames(editor);
        editor.findViewById(R.id.BOTTOM_PANEL).performClick();
        View container = editor.findViewById(R.id.PARALLAX_CONTAINER);
        // Until the last frame is written the panel waits for the creator's save.
        TestApps.waitFor(() -> container.getVisibility() == View.VISIBLE);
        // GL draws nothing here: the preview's GL view is to hold a ParallaxRenderer fed with the frames.
        View preview = editor.getSupportFragmentManager().findFragmentByTag("Parallax").getView();
        // The renderer is read from the preview view's mRenderer field by reflection.
        Object renderer = ReflectionHelpers.getField(preview, "mRenderer");
        assertTrue(renderer instanceof ParallaxRenderer);
        assertFalse(ParallaxFiles.listSavedFrames(editor).isEmpty());
        // The renderer's texture list must equal the list of frames saved on disk.
        assertEquals(ParallaxFiles.listSavedFrames(editor), ReflectionHelpers.getField(renderer, "textureFiles"));
    }

    @Test
    public void refreshAndAPaletteColourRenderAgain() throws InterruptedException {
        MainActivity editor = startEditor(1);
        // Keeps the first render for comparison; sameAs compares dimensions, config and every
        // pixel.
        Bitmap first = shownBitmap(editor);

        editor.findViewById(R.id.REFRESH_BUTTON).performClick();
        // The refresh counts as done once the shown picture differs from the first.
        TestApps.waitFor(() -> !shownBitmap(editor).sameAs(first));
        Bitmap refreshed = shownBitmap(editor);

        editor.findViewById(R.id.COLOR_PICK_BUTTON).performClick();
        // The palette picker is started for a result, which the shadow records instead of opening
        // it.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(ColorSelectedActivity.class.getName(), pick.getComponent().getClassName());
        Activity palettes = Robolectric.buildActivity(ColorSelectedActivity.class, pick).setup().get();
        idle();
        RecyclerView list = palettes.findViewById(R.id.palette_list);
        // row 0 is a label, row 1 the first palette
        list.getChildAt(1).performClick();
        // The tap must finish the picker with RESULT_OK and put the palette in the selected_color
        // int-array extra.
        assertTrue(palettes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(palettes).getResultCode());
        Intent result = shadowOf(palettes).getResultIntent();
        int[] chosen = result.getIntArrayExtra("selected_color");
        assertNotNull(chosen);

        // Delivers the picker's result to the editor the way onActivityResult would; the next wait
        // expects a new render from it.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result);
        TestApps.waitFor(() -> !shownBitmap(editor).sameAs(refreshed));
        // the editor now works with the chosen palette
        editor.findViewById(R.id.COLOR_PICK_BUTTON).performClick();
        // The next picker launch must carry the chosen palette in its colors extra, which shows
        // the editor kept it.
        assertArrayEquals(chosen, shadowOf(editor).getNextStartedActivity().getIntArrayExtra("colors"));
    }

    @Test
    public void aStickerKeepsItsPlaceAfterReopening() throws InterruptedException {
        // A controller is kept so this editor can be paused, stopped and destroyed before the
        // second one opens.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("BITMAP_CREATOR_ID", 1)).setup();
        MainActivity editor = awaitBitmap(controller.get());
        // TOGGLE_ROW is tapped before STICKER_LIST is used; idle lets the list lay out its rows.
        editor.findViewById(R.id.TOGGLE_ROW).performClick();
        idle();
        RecyclerView stickers = editor.findViewById(R.id.STICKER_LIST);
        // Tapping the fourth row must add a sticker tagged 3 to the container.
        stickers.getChildAt(3).performClick();
        ViewGroup container = editor.findViewById(R.id.STICKER_CONTAINER);
        // The new sticker is expected third from the end of the container's children.
        View sticker = container.getChildAt(container.getChildCount() - 3);
        assertEquals(3, sticker.getTag());

        // Drags by 50 px right and 100 px down in the sticker's own coordinates.
        drag(sticker, 10, 10, 60, 110);
        float x = sticker.getX();
        float y = sticker.getY();
        // The thumbnail strip renders in the background; it is shown before the editor closes.
        RecyclerView thumbs = editor.findViewById(R.id.COLOR_LIST);
        // Waits until every thumbnail now in the strip has its output file; output paths are
        // numbered from 1, so child i maps to i + 1.
        TestApps.waitFor(() -> {
            for (int i = 0; i < thumbs.getChildCount(); i++) {
                if (!new File(RandomUtils.getOutputPath(editor, i + 1)).exists()) {
                    return false;
                }
            }
            return true;
        });
        Thread.sleep(100);
        idle();
        // Tearing the first editor down is where the sticker must be stored. The reopened editor
        // for creator 1 must put it back at the same place, within half a pixel.
        controller.pause().stop().destroy();

        MainActivity reopened = startEditor(1);
        ViewGroup reopenedContainer = reopened.findViewById(R.id.STICKER_CONTAINER);
        View restored = reopenedContainer.getChildAt(reopenedContainer.getChildCount() - 3);
        assertEquals(3, restored.getTag());
        assertEquals(x, restored.getX(), 0.5f);
        assertEquals(y, restored.getY(), 0.5f);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One gesture of down, move and up at 10 ms steps, dispatched straight to the view, so
        // coordinates are in the view's own space.
        long now = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void wallpaperOnCreatorOneSetsTheWallpaper() throws InterruptedException {
        MainActivity editor = startEditor(1);
        editor.findViewById(R.id.WALLPAPER_BUTTON).performClick();
        idle();
        // The shadow keeps the last bitmap set for FLAG_SYSTEM. It must match the editor's
        // full-size bitmap pixel for pixel.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(wallpaper.sameAs(ReflectionHelpers.getField(editor, "mBitmapFull")));
        assertEquals(editor.getString(R.string.MSG_WALLPAPER_SET), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperOnCreatorFiveAsksForPrimeOnAFreshInstall() throws InterruptedException {
        // Creator 5 is used here: on a fresh install, tapping wallpaper must start an activity
        // instead of setting the wallpaper.
        MainActivity editor = startEditor(5);
        editor.findViewById(R.id.WALLPAPER_BUTTON).performClick();
        Intent prime = shadowOf(editor).getNextStartedActivity();
        // The action resolves to the prime screen inside this app.
        assertEquals(PrimeActivityShow.class.getName(),
                editor.getPackageManager().resolveActivity(prime, 0).activityInfo.name);
        // No system wallpaper may have been set.
        assertNull(shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // This creator also writes parallax frames, so the test waits for them before ending.
        awaitParallaxFrames(editor);
    }

    @Test
    public void previewShowsTheCreatorsBitmapAndItsSaveSetsTheWallpaper() {
        Intent intent = new Intent().putExtra("BITMAP_CREATOR_ID", 1);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // No wait is made here: the background must already be a BitmapDrawable right after setup.
        Bitmap shown = ((BitmapDrawable) preview.findViewById(R.id.root_layout).getBackground()).getBitmap();

        preview.findViewById(R.id.save_button).performClick();

        // Saving must set exactly the shown bitmap as the system wallpaper.
        assertTrue(shown.sameAs(shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    }

    @Test
    public void saveWritesAnImageIntoMediaStore() throws InterruptedException {
        MainActivity editor = startEditor(1);
        // Robolectric's media provider hands out file streams that Java 17 only closes with
        // java.io opened to it; the image is caught in memory instead.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The stream is registered for row id 1, the id of the first image inserted into the empty
        // media provider.
        shadowOf(editor.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image);

        // BACK_PANEL must make SAVE_BUTTON visible.
        editor.findViewById(R.id.BACK_PANEL).performClick();
        View save = editor.findViewById(R.id.SAVE_BUTTON);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        try (Cursor images = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            // Exactly one image row must exist, with MIME type image/png.
            assertEquals(1, images.getCount());
            images.moveToFirst();
            assertEquals("image/png", images.getString(0));
        }
        // The file holds the editor's full picture, pixel for pixel.
        Bitmap saved = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
        // The saved picture must be as wide as the display.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        assertTrue(saved.sameAs(ReflectionHelpers.getField(editor, "mBitmapFull")));
    }
}
