/*
 * Exercises home-screen editing on a real Launcher under Robolectric with native graphics. It
 * covers moving icons between cells, dropping one icon on another to make a folder, dragging items
 * out of and within folders, expanding a folder and shrinking it back, removing an icon, and
 * dragging from or adding through the app drawer. Each test resets the favorites data, inserts
 * rows through the content resolver, starts a Launcher and idles the main looper. Drags are a DOWN
 * touch, a long-click call, MOVE events and an UP, all sent to the drag layer in its own
 * coordinates. Results are checked both in the CellLayout views and in the stored provider rows.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;

import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.folder.Folder2;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Editing the home screen: dragging icons, making and using folders, expanded folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenEditingTest {
    /**
     * Launch intents in the string form Intent.toUri produces, each with the MAIN action and an
     * explicit component.
     */
    private static final String APP_A = "#Intent;action=android.intent.action.MAIN;component=com.test.a/.Main;end";
    private static final String APP_B = "#Intent;action=android.intent.action.MAIN;component=com.test.b/.Main;end";
    private static final String APP_C = "#Intent;action=android.intent.action.MAIN;component=com.test.c/.Main;end";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before any rows are inserted; the later checks that cells such as (0, 0) are empty
        // depend on this reset.
        LauncherProvider.resetData(context, true);
    }

    private long addFolder(String title, int cellX, int cellY) {
        ContentValues values = new ContentValues();
        values.put(Favorites.TITLE, title);
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_FOLDER);
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, 0);
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        // The new row id is the last path segment of the returned URI, so a URI ending in /7 gives
        // 7.
        return Long.parseLong(context.getContentResolver().insert(Favorites.CONTENT_URI, values)
                .getLastPathSegment());
    }

    /**
     * container is either a container constant such as CONTAINER_DESKTOP or a folder's row id; the
     * item always goes on screen 0 as a 1x1.
     */
    private long addApp(String intent, String title, long container, int cellX, int cellY) {
        ContentValues values = new ContentValues();
        values.put(Favorites.INTENT, intent);
        values.put(Favorites.TITLE, title);
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, 0);
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        return Long.parseLong(context.getContentResolver().insert(Favorites.CONTENT_URI, values)
                .getLastPathSegment());
    }

    private static void idle() {
        // First runs the tasks queued now, then advances the clock two seconds so delayed posts
        // also run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static Launcher start() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        return controller.get();
    }

    private static int[] centerOf(Launcher launcher, View view) {
        int[] xy = {0, 0};
        // Maps the view's top-left (0, 0) in place into drag-layer coordinates and returns the
        // scale, which is applied to the half size. Example: the view maps to (100, 200), is
        // 80x80, and the scale is 1, giving the centre (140, 240).
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(view, xy);
        return new int[] {(int) (xy[0] + view.getWidth() * scale / 2),
                (int) (xy[1] + view.getHeight() * scale / 2)};
    }

    private static int[] cellCenter(Launcher launcher, CellLayout layout, int cellX, int cellY) {
        // The cell centre in the layout's own coordinates: with paddingLeft 10 and cellWidth 100,
        // cell x 2 gives 10 + 200 + 50 = 260. The next call then maps the point in place to
        // drag-layer coordinates.
        int[] xy = {layout.getPaddingLeft() + cellX * layout.cellWidth + layout.cellWidth / 2,
                layout.getPaddingTop() + cellY * layout.cellHeight + layout.cellHeight / 2};
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(layout, xy);
        return xy;
    }

    private static void touch(Launcher launcher, int action, int[] xy) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0. Because the events go to
        // the drag layer, xy must already be in drag-layer coordinates.
        MotionEvent ev = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
        launcher.getDragLayer().dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Long-presses view and drags it to drag layer point to, lifting the finger there. */
    private static void drag(Launcher launcher, View view, int[] to) {
        int[] from = centerOf(launcher, view);
        touch(launcher, MotionEvent.ACTION_DOWN, from);
        // The DOWN comes first so the drag has a touch point to start from; onLongClick must
        // accept the view and begin a drag.
        assertTrue(launcher.onLongClick(view));
        assertTrue(launcher.getDragController().isDragging());
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_UP, to);
        // Lets the queued drop work run before the caller's assertions.
        idle();
    }

    private int[] storedCell(long id) {
        // Returns {cellX, cellY, container}. The container is narrowed to int, and the assertions
        // widen it back when comparing with long ids.
        try (Cursor c = context.getContentResolver().query(Favorites.getContentUri(id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new int[] {c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX)),
                    c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY)),
                    (int) c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER))};
        }
    }

    @Test
    public void dragMovesAnAppToAnotherCellAndStoresIt() {
        long id = addApp(APP_A, "Alpha", Favorites.CONTAINER_DESKTOP, 0, 0);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
        // getChildAt(x, y) looks a view up by cell, not by child index.
        View icon = page.getChildAt(0, 0);
        assertNotNull(icon);

        drag(launcher, icon, cellCenter(launcher, page, 2, 1));

        int[] stored = storedCell(id);
        assertEquals(2, stored[0]);
        assertEquals(1, stored[1]);
        // The same view object now sits at the new cell; no new view was made.
        assertEquals(icon, page.getChildAt(2, 1));
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A second Launcher reads the provider again, so this shows the move was stored and not
        // only displayed.
        Launcher again = start();
        View moved = again.getWorkspace().getCurrentDropLayout().getChildAt(2, 1);
        assertNotNull(moved);
        assertEquals("Alpha", String.valueOf(((ShortcutInfo) moved.getTag()).title));
        assertEquals(null, again.getWorkspace().getCurrentDropLayout().getChildAt(0, 0));
    }

    private int[] storedSpan(long id) {
        try (Cursor c = context.getContentResolver().query(Favorites.getContentUri(id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new int[] {c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX)),
                    c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY))};
        }
    }

    private int storedRank(long id) {
        try (Cursor c = context.getContentResolver().query(Favorites.getContentUri(id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndexOrThrow(Favorites.RANK));
        }
    }

    private long addApp(String intent, String title, long folderId, int rank) {
        // Overload for folder items: the rank is also passed as cellX, with cellY 0, and is then
        // written to the RANK column by a separate update.
        long id = addApp(intent, title, folderId, rank, 0);
        ContentValues values = new ContentValues();
        values.put(Favorites.RANK, rank);
        context.getContentResolver().update(Favorites.getContentUri(id), values, null, null);
        return id;
    }

    private String storedTitle(long id) {
        try (Cursor c = context.getContentResolver().query(Favorites.getContentUri(id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
        }
    }

    private static ArrayList<String> titlesIn(Folder2 folder) {
        ArrayList<String> titles = new ArrayList<>();
        // Collects titles in the folder's reading order, taken from each view's ShortcutInfo tag.
        for (View view : folder.getItemsInReadingOrder()) {
            titles.add(String.valueOf(((ShortcutInfo) view.getTag()).title));
        }
        return titles;
    }

    @Test
    public void droppingAnAppOnAnotherMakesAFolderThatOpensAndIsRenamed() {
        long a = addApp(APP_A, "Alpha", Favorites.CONTAINER_DESKTOP, 0, 0);
        long b = addApp(APP_B, "Beta", Favorites.CONTAINER_DESKTOP, 1, 0);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();

        // Alpha, at (0, 0), is dropped on the centre of Beta, at (1, 0).
        drag(launcher, page.getChildAt(0, 0), centerOf(launcher, page.getChildAt(1, 0)));

        // The folder takes the target's cell (1, 0), and the dragged icon's cell is left empty.
        View folderView = page.getChildAt(1, 0);
        assertTrue(folderView instanceof FolderIcon);
        assertEquals(null, page.getChildAt(0, 0));
        FolderIcon folderIcon = (FolderIcon) folderView;
        FolderInfo folder = folderIcon.getFolderInfo();
        assertEquals(2, folder.contents.size());
        // Both apps' stored container becomes the new folder's id.
        assertEquals(folder.id, storedCell(a)[2]);
        assertEquals(folder.id, storedCell(b)[2]);

        launcher.onClick(folderIcon);
        idle();
        Folder2 open = launcher.getOpenFolder();
        assertNotNull(open);
        ArrayList<String> titles = titlesIn(open);
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Alpha"));
        assertTrue(titles.contains("Beta"));

        // Starts the rename first; the edit field is then filled and the done button clicked.
        open.onTitleTextClick(0);
        ((EditText) open.findViewById(R.id.folder_name_edit)).setText("Games");
        open.findViewById(R.id.folder_rename_done).performClick();
        idle();
        assertEquals("Games", String.valueOf(folder.title));
        // The new title is set on the FolderInfo and also stored in the provider row.
        assertEquals("Games", storedTitle(folder.id));

        launcher.onBackPressed();
        idle();
        assertEquals(null, launcher.getOpenFolder());
        // Back closes the folder and clears its opened flag.
        assertTrue(!folder.opened);
    }

    @Test
    public void draggingAnAppOutOfAFolderPutsItOnTheDesktop() {
        long folderId = addFolder("Tools", 1, 0);
        long a = addApp(APP_A, "Alpha", folderId, 0, 0);
        addApp(APP_B, "Beta", folderId, 1, 0);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(1, 0);
        FolderInfo folder = folderIcon.getFolderInfo();
        assertEquals(2, folder.contents.size());

        launcher.onClick(folderIcon);
        idle();
        Folder2 open = launcher.getOpenFolder();
        View alpha = null;
        for (View view : open.getItemsInReadingOrder()) {
            if ("Alpha".equals(String.valueOf(((ShortcutInfo) view.getTag()).title))) {
                alpha = view;
            }
        }
        assertNotNull(alpha);

        touch(launcher, MotionEvent.ACTION_DOWN, centerOf(launcher, alpha));
        assertTrue(open.onLongClick(alpha));
        assertTrue(launcher.getDragController().isDragging());
        // Out of the folder's grid: the folder closes and the desktop takes the drag.
        int[] below = {centerOf(launcher, alpha)[0], launcher.getDragLayer().getHeight() - 150};
        touch(launcher, MotionEvent.ACTION_MOVE, below);
        touch(launcher, MotionEvent.ACTION_MOVE, below);
        idle();
        assertEquals(null, launcher.getOpenFolder());
        int[] to = cellCenter(launcher, page, 3, 3);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_UP, to);
        idle();

        // Only Beta is left in the folder, and the folder icon stays at (1, 0).
        assertEquals(1, folder.contents.size());
        assertEquals("Beta", String.valueOf(folder.contents.get(0).title));
        int[] stored = storedCell(a);
        assertEquals(Favorites.CONTAINER_DESKTOP, stored[2]);
        assertEquals(3, stored[0]);
        assertEquals(3, stored[1]);
        View moved = page.getChildAt(3, 3);
        assertNotNull(moved);
        assertEquals("Alpha", String.valueOf(((ShortcutInfo) moved.getTag()).title));
        assertEquals(folderIcon, page.getChildAt(1, 0));
    }

    @Test
    public void aFolderExpandsToFourByTwoAndTurnsBackIntoAnIcon() {
        long folderId = addFolder("Tools", 0, 0);
        addApp(APP_A, "Alpha", folderId, 0, 0);
        addApp(APP_B, "Beta", folderId, 1, 0);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);

        // placeAndOpen(2) makes the 1x1 icon a 4x2 tile; the spans change on the layout params and
        // in the stored row.
        folderIcon.placeAndOpen(2);
        idle();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) folderIcon.getLayoutParams();
        assertEquals(4, lp.cellHSpan);
        assertEquals(2, lp.cellVSpan);
        assertEquals(4, storedSpan(folderId)[0]);
        assertEquals(2, storedSpan(folderId)[1]);
        // A tile with origin (0, 0) and span 4x2 reaches cell (3, 1), which is the bottom-right
        // cell checked here.
        assertEquals(folderIcon, page.getChildAt(3, 1));
        assertEquals(folderIcon, folderIcon.getFolderExpandLayout().getParent());
        assertEquals(2, folderIcon.getFolderExpandLayout().displayMode);
        androidx.recyclerview.widget.RecyclerView grid =
                folderIcon.getFolderExpandLayout().findViewById(R.id.folder_expand_list);
        // The expanded grid's adapter reports 8 items even though the folder holds two apps.
        assertEquals(8, grid.getAdapter().getItemCount());
        // Very wide or tall backgrounds keep their size (their short side is under 450 px).
        folderIcon.getFolderExpandLayout().setFolderBg(
                android.graphics.Bitmap.createBitmap(2000, 300, android.graphics.Bitmap.Config.ARGB_8888));
        folderIcon.getFolderExpandLayout().setFolderBg(
                android.graphics.Bitmap.createBitmap(300, 2000, android.graphics.Bitmap.Config.ARGB_8888));

        folderIcon.convertBackToIcon();
        idle();
        // convertBackToIcon sets 1x1 spans on the same layout params object, detaches the expanded
        // layout and frees cell (3, 1).
        assertEquals(1, lp.cellHSpan);
        assertEquals(1, lp.cellVSpan);
        assertEquals(1, storedSpan(folderId)[0]);
        assertEquals(1, storedSpan(folderId)[1]);
        assertEquals(null, folderIcon.getFolderExpandLayout().getParent());
        assertEquals(null, page.getChildAt(3, 1));
        assertEquals(folderIcon, page.getChildAt(0, 0));
    }

    @Test
    public void anExpandedFolderTakesOnlyVacantCells() {
        long folderId = addFolder("Tools", 0, 0);
        addApp(APP_A, "Alpha", folderId, 0, 0);
        addApp(APP_B, "Beta", Favorites.CONTAINER_DESKTOP, 1, 1);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
        View beta = page.getChildAt(1, 1);
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        folderIcon.placeAndOpen(2);
        idle();
        // Rows 0-1 hold Beta, so the 4x2 folder goes to rows 2-3.
        assertEquals(folderIcon, page.getChildAt(0, 2));
        // Cell (3, 3) is the far corner of a 4x2 tile that starts at (0, 2).
        assertEquals(folderIcon, page.getChildAt(3, 3));
        // Beta is not moved to make room for the tile.
        assertEquals(beta, page.getChildAt(1, 1));
    }

    @Test
    public void droppingAnIconOnRemoveTakesItOffTheHomeScreen() {
        long a = addApp(APP_A, "Alpha", Favorites.CONTAINER_DESKTOP, 0, 0);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
        View icon = page.getChildAt(0, 0);

        touch(launcher, MotionEvent.ACTION_DOWN, centerOf(launcher, icon));
        assertTrue(launcher.onLongClick(icon));
        // Idles after the long press so the remove target is visible before its centre is
        // measured.
        idle();
        View remove = launcher.findViewById(R.id.delete_target);
        assertEquals(View.VISIBLE, remove.getVisibility());
        int[] to = centerOf(launcher, remove);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_UP, to);
        idle();

        assertEquals(null, page.getChildAt(0, 0));
        // The row is deleted, not moved: querying by its id returns no rows.
        try (Cursor c = context.getContentResolver().query(Favorites.getContentUri(a), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void draggingInsideAnOpenFolderReordersAndStoresTheRanks() {
        long folderId = addFolder("Tools", 1, 0);
        // Alpha, Beta and Gamma get ranks 0, 1 and 2.
        long a = addApp(APP_A, "Alpha", folderId, 0);
        long b = addApp(APP_B, "Beta", folderId, 1);
        long c = addApp(APP_C, "Gamma", folderId, 2);
        Launcher launcher = start();
        FolderIcon folderIcon = (FolderIcon) launcher.getWorkspace().getCurrentDropLayout().getChildAt(1, 0);
        launcher.onClick(folderIcon);
        idle();
        Folder2 open = launcher.getOpenFolder();
        ArrayList<View> items = open.getItemsInReadingOrder();
        View first = items.get(0);
        View gamma = items.get(2);
        // The target point is read before the drag starts, from the first item's position.
        int[] to = centerOf(launcher, first);

        touch(launcher, MotionEvent.ACTION_DOWN, centerOf(launcher, gamma));
        assertTrue(open.onLongClick(gamma));
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        // Idling between the moves and the UP lets the folder react to the hover before the drop.
        idle();
        touch(launcher, MotionEvent.ACTION_UP, to);
        idle();

        // Gamma moves to rank 0 and the others move down one place: Alpha 1, Beta 2.
        assertEquals(0, storedRank(c));
        assertEquals(1, storedRank(a));
        assertEquals(2, storedRank(b));
        assertEquals("[Gamma, Alpha, Beta]", titlesIn(open).toString());
        assertEquals(3, folderIcon.getFolderInfo().contents.size());
    }

    @Test
    public void droppingAFolderAppOnToDesktopMovesItToAFreeCell() {
        long folderId = addFolder("Tools", 0, 0);
        long a = addApp(APP_A, "Alpha", folderId, 0);
        addApp(APP_B, "Beta", folderId, 1);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        launcher.onClick(folderIcon);
        idle();
        Folder2 open = launcher.getOpenFolder();
        View alpha = open.getItemsInReadingOrder().get(0);

        touch(launcher, MotionEvent.ACTION_DOWN, centerOf(launcher, alpha));
        assertTrue(open.onLongClick(alpha));
        idle();
        // A to-desktop target is shown while a folder item is dragged; dropping on it closes the
        // folder.
        View toDesktop = launcher.findViewById(R.id.to_desktop_target);
        assertEquals(View.VISIBLE, toDesktop.getVisibility());
        int[] to = centerOf(launcher, toDesktop);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_UP, to);
        idle();

        assertEquals(null, launcher.getOpenFolder());
        assertEquals(1, folderIcon.getFolderInfo().contents.size());
        int[] stored = storedCell(a);
        assertEquals(Favorites.CONTAINER_DESKTOP, stored[2]);
        // The free cell is not fixed, so the view is looked up at whatever cell was stored.
        View moved = page.getChildAt(stored[0], stored[1]);
        assertNotNull(moved);
        assertEquals("Alpha", String.valueOf(((ShortcutInfo) moved.getTag()).title));
    }

    /** The first view under root that test accepts, or null. */
    private static View find(View root, java.util.function.Predicate<View> test) {
        // Pre-order search: the root is tested first, then each child's subtree in order.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View drawerIcon(Launcher launcher, String title) {
        // Only views that are shown count, so icons the user cannot see are skipped.
        return find(launcher.getAppsView(), v -> v instanceof com.midelor.BubbleTextView
                && v.isShown() && title.equals(((com.midelor.BubbleTextView) v).getText().toString()));
    }

    @Test
    public void draggingADrawerIconClosesTheDrawerAndAddsTheAppToTheDesktop() {
        TestApps.install(context, "com.example.camera", "Camera");
        Launcher launcher = start();
        launcher.showAllApps(false, com.midelor.AppsCustomizePagedView.ContentType.Applications, true);
        idle();
        View icon = drawerIcon(launcher, "Camera");
        assertNotNull(icon);
        CellLayout page = launcher.getWorkspace().getCurrentDropLayout();

        touch(launcher, MotionEvent.ACTION_DOWN, centerOf(launcher, icon));
        // performLongClick goes through the icon's own long-click handling, not through
        // Launcher.onLongClick.
        icon.performLongClick();
        assertTrue(launcher.getDragController().isDragging());
        idle();
        // The drawer is hidden once the drag is under way, so the drop lands on the workspace.
        assertTrue(!launcher.getAppsView().isShown());
        int[] to = cellCenter(launcher, page, 2, 2);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_MOVE, to);
        touch(launcher, MotionEvent.ACTION_UP, to);
        idle();

        // After the drop the Launcher is back in the WORKSPACE state.
        assertEquals(Launcher.State.WORKSPACE, launcher.state);
        ShortcutInfo added = (ShortcutInfo) page.getChildAt(2, 2).getTag();
        assertEquals("com.example.camera", added.intent.getComponent().getPackageName());
        // The added item gets its own row id and is stored as a desktop item at (2, 2).
        int[] stored = storedCell(added.id);
        assertEquals(Favorites.CONTAINER_DESKTOP, stored[2]);
        assertEquals(2, stored[0]);
        assertEquals(2, stored[1]);
    }

    @Test
    public void aCancelledDragFromTheDrawerOpensTheDrawerAgain() {
        TestApps.install(context, "com.example.camera", "Camera");
        Launcher launcher = start();
        launcher.showAllApps(false, com.midelor.AppsCustomizePagedView.ContentType.Applications, true);
        idle();
        View icon = drawerIcon(launcher, "Camera");
        touch(launcher, MotionEvent.ACTION_DOWN, centerOf(launcher, icon));
        icon.performLongClick();
        idle();
        // A drag started from the drawer puts the Launcher in the APPS_SPRING_LOADED state.
        assertEquals(Launcher.State.APPS_SPRING_LOADED, launcher.state);

        // CANCEL instead of UP ends the drag without a drop, and the Launcher returns to APPS with
        // the drawer shown.
        touch(launcher, MotionEvent.ACTION_CANCEL, centerOf(launcher, launcher.getWorkspace()));
        idle();

        assertEquals(Launcher.State.APPS, launcher.state);
        assertTrue(launcher.getAppsView().isShown());
    }

    @Test
    public void addAppsInAFolderPicksThemInTheDrawersSelectMode() {
        TestApps.install(context, "com.example.camera", "Camera");
        long folderId = addFolder("Tools", 0, 0);
        addApp(APP_A, "Alpha", folderId, 0);
        Launcher launcher = start();
        FolderIcon folderIcon = (FolderIcon) launcher.getWorkspace().getCurrentDropLayout().getChildAt(0, 0);
        launcher.onClick(folderIcon);
        idle();
        Folder2 open = launcher.getOpenFolder();
        // The add-apps entry is the folder view whose ShortcutInfo intent has data with host
        // "add_apps"; the null check skips views whose intent has no data.
        View addApps = find(open, v -> v.getTag() instanceof ShortcutInfo
                && ((ShortcutInfo) v.getTag()).intent.getData() != null
                && "add_apps".equals(((ShortcutInfo) v.getTag()).intent.getData().getHost()));

        // The click closes the folder and turns on the drawer's static select mode.
        open.onClick(addApps);
        idle();
        assertEquals(null, launcher.getOpenFolder());
        assertTrue(com.midelor.allapps.AllAppsContainerView.isSelectMode());
        drawerIcon(launcher, "Camera").performClick();
        // The select header's primary button confirms the pick; select mode then ends and the
        // Launcher returns to the workspace.
        launcher.getAppsView().findViewById(com.midelor.R.id.select_header_primary).performClick();
        idle();

        assertTrue(!com.midelor.allapps.AllAppsContainerView.isSelectMode());
        assertEquals(Launcher.State.WORKSPACE, launcher.state);
        FolderInfo folder = folderIcon.getFolderInfo();
        assertEquals(2, folder.contents.size());
        // The picked app goes after Alpha, at index 1, and its stored container is the folder's
        // id.
        ShortcutInfo camera = folder.contents.get(1);
        assertEquals("com.example.camera", camera.intent.getComponent().getPackageName());
        assertEquals(folderId, storedCell(camera.id)[2]);
    }
}
