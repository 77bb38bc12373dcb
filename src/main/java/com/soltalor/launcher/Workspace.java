package com.soltalor.launcher;

import com.soltalor.launcher.util.GestureActionUtil;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.gesture.ShoveGestureDetector;
import com.soltalor.launcher.gesture.RotateGestureDetector;
import android.view.MotionEvent;
import android.view.GestureDetector;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.midelor.AppInfo;
import com.midelor.ItemInfo;
import com.midelor.util.LongArrayMap;
import com.soltalor.launcher.widget.PendingAddWidgetInfo;

import java.util.ArrayList;

/**
 * The desktop: pages of CellLayouts, each with a screen id stored with its items. Items of the
 * desktop and the dock are dragged from here and dropped here: into a free cell, onto a folder
 * (which takes them) or onto another icon (which makes a folder of the two).
 */
public class Workspace extends PagedView implements DragSource, DropTarget,
        DragController.DragListener {
    /** Item container ids (LauncherSettings.Favorites.CONTAINER_*). */
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    /** Which gestures the desktop acts on; the gesture settings switch them. */
    public static boolean swipeGestureEnabled = true;
    public static boolean doubleTapGestureEnabled = true;
    public static boolean pinchGestureEnabled = true;
    public static boolean rotateGestureEnabled = false;
    public static boolean twoFingerSwipeGestureEnabled = false;

    /** The workspace's states, and what the search/drop-target bar shows in each. */
    public enum State {
        NORMAL(SearchDropTargetBar.State.SEARCH_BAR),
        NORMAL_HIDDEN(SearchDropTargetBar.State.INVISIBLE),
        SPRING_LOADED(SearchDropTargetBar.State.DROP_TARGET),
        OVERVIEW(SearchDropTargetBar.State.INVISIBLE),
        OVERVIEW_HIDDEN(SearchDropTargetBar.State.INVISIBLE);

        private final SearchDropTargetBar.State barState;

        State(SearchDropTargetBar.State barState) {
            this.barState = barState;
        }

        public SearchDropTargetBar.State getSearchDropTargetBarState() {
            return barState;
        }
    }

    /** Tests an item and its view; used to find or remove items. */
    public interface ItemOperator {
        boolean evaluate(ItemInfo info, View view, View parent);
    }

    private static final float OVERVIEW_SCALE = 0.7f;

    private final LongArrayMap<CellLayout> workspaceScreens = new LongArrayMap<>();
    private final ArrayList<Long> screenOrder = new ArrayList<>();
    private Launcher launcher;
    private State state = State.NORMAL;
    private float savedScale = 1f;
    /** Where an item must hover for the pages to flip, as a share of the width. */
    private static final float SPRING_EDGE = 0.1f;
    private SpringLoadedDragController springLoadedDragController;
    private CellLayout springTarget;
    /** The view dragged from here (hidden meanwhile), or null. */
    private View dragCell;
    private FolderIcon dragOverFolderIcon;
    private final int[] tempCell = new int[2];
    private final int[] tempXY = new int[2];
    private final Rect tempRect = new Rect();

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Launcher launcher) {
        this.launcher = launcher;
        springLoadedDragController = new SpringLoadedDragController(launcher);
        launcher.getDragController().addDragListener(this);
        launcher.getDragController().addDropTarget(this);
    }

    public State getState() {
        return state;
    }

    /** Enters a state: SPRING_LOADED while an item is dragged over the desktop, or NORMAL. */
    public void setState(State newState) {
        state = newState;
    }

    public ArrayList<Long> getScreenOrder() {
        return screenOrder;
    }

    /** Adds an empty page with id screenId at the end. */
    public CellLayout insertNewScreen(long screenId) {
        return insertNewScreen(screenId, getChildCount());
    }

    public CellLayout insertNewScreen(long screenId, int index) {
        CellLayout existing = workspaceScreens.get(screenId);
        if (existing != null) {
            return existing;
        }
        CellLayout page = new CellLayout(getContext());
        InvariantDeviceProfile idp = LauncherAppState.getInstance(getContext()).getInvariantDeviceProfile();
        page.setGridSize(idp.numColumns, idp.numRows);
        if (launcher != null) {
            page.setOnLongClickListener(launcher);
        }
        workspaceScreens.put(screenId, page);
        screenOrder.add(index, screenId);
        addView(page, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    public void removeAllWorkspaceScreens() {
        removeAllViews();
        workspaceScreens.clear();
        screenOrder.clear();
        currentPage = 0;
    }

    public CellLayout getScreenWithId(long screenId) {
        return workspaceScreens.get(screenId);
    }

    public long getIdForScreen(CellLayout layout) {
        int index = workspaceScreens.indexOfValue(layout);
        return index < 0 ? -1 : workspaceScreens.keyAt(index);
    }

    public long getScreenIdForLayout(CellLayout layout) {
        return getIdForScreen(layout);
    }

    public int getPageIndexForScreenId(long screenId) {
        return indexOfChild(workspaceScreens.get(screenId));
    }

    public long getScreenIdForPageIndex(int index) {
        return index >= 0 && index < screenOrder.size() ? screenOrder.get(index) : -1;
    }

    /** The page under the user now, where a drop lands. */
    public CellLayout getCurrentDropLayout() {
        return (CellLayout) getChildAt(getCurrentPage());
    }

    public CellLayout getParentCellLayoutForView(View view) {
        for (int i = 0; i < workspaceScreens.size(); i++) {
            CellLayout layout = workspaceScreens.valueAt(i);
            if (layout.getShortcutsAndWidgets().indexOfChild(view) >= 0) {
                return layout;
            }
        }
        return null;
    }

    public CellLayout getCellLayout(View view) {
        return getParentCellLayoutForView(view);
    }

    /** Runs r once page screenId exists, adding it when missing. */
    public void runOnScreen(long screenId, Runnable r) {
        insertNewScreen(screenId);
        r.run();
    }

    /**
     * Puts child into the hotseat (container -101, cell x is the dock position) or onto page
     * screenId of the desktop, which is added when missing.
     */
    public void addInScreen(View child, long container, long screenId, int x, int y,
            int spanX, int spanY) {
        CellLayout layout;
        if (container == CONTAINER_HOTSEAT) {
            layout = launcher.getHotseat().getLayout();
        } else {
            layout = insertNewScreen(screenId);
        }
        ViewGroup.LayoutParams generic = child.getLayoutParams();
        CellLayout.LayoutParams lp;
        if (generic instanceof CellLayout.LayoutParams) {
            lp = (CellLayout.LayoutParams) generic;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        } else {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        if (launcher != null) {
            child.setOnLongClickListener(launcher);
        }
        layout.addViewToCellLayout(child, -1, View.NO_ID, lp, true);
    }

    /** Every item view on the desktop and the hotseat for which op answers true. */
    public ArrayList<View> findItems(ItemOperator op) {
        ArrayList<View> found = new ArrayList<>();
        ArrayList<CellLayout> layouts = new ArrayList<>();
        for (int i = 0; i < workspaceScreens.size(); i++) {
            layouts.add(workspaceScreens.valueAt(i));
        }
        if (launcher != null && launcher.getHotseat() != null) {
            layouts.add(launcher.getHotseat().getLayout());
        }
        for (CellLayout layout : layouts) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view.getTag() instanceof ItemInfo && op.evaluate((ItemInfo) view.getTag(), view, layout)) {
                    found.add(view);
                }
            }
        }
        return found;
    }

    /** The icon of folder folderId on the desktop or the dock, or null. */
    public FolderIcon getFolderIconForId(final long folderId) {
        ArrayList<View> views = findItems((info, view, parent) ->
                info instanceof FolderInfo && info.id == folderId && view instanceof FolderIcon);
        return views.isEmpty() ? null : (FolderIcon) views.get(0);
    }

    /** While a folder is open over the desktop, the desktop is hidden from accessibility. */
    public void updateFolderState() {
        boolean folderOpen = launcher != null && launcher.getOpenFolder() != null;
        setImportantForAccessibility(folderOpen
                ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /**
     * Starts dragging child (an item view of the desktop, the dock or a folder) for source: a
     * picture of it follows the finger from where it is.
     */
    public void beginDragShared(View child, DragSource source) {
        int width = Math.max(child.getWidth(), 1);
        int height = Math.max(child.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        int[] loc = new int[2];
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(child, loc);
        // The picture is scaled about its centre, so it is placed by the child's centre.
        int dragLayerX = Math.round(loc[0] + (width * scale - width) / 2);
        int dragLayerY = Math.round(loc[1] + (height * scale - height) / 2);
        launcher.getDragController().startDrag(bitmap, dragLayerX, dragLayerY, source,
                child.getTag(), DragController.DRAG_ACTION_MOVE, scale);
    }

    /** The page or the dock whose grid holds view, or null. */
    public CellLayout getLayoutOfItemView(View view) {
        if (launcher != null && launcher.getHotseat() != null
                && launcher.getHotseat().getLayout().getShortcutsAndWidgets().indexOfChild(view) >= 0) {
            return launcher.getHotseat().getLayout();
        }
        return getParentCellLayoutForView(view);
    }

    /** Starts dragging child, an item of the desktop or the dock; it is hidden meanwhile. */
    public void startDrag(View child) {
        CellLayout layout = getLayoutOfItemView(child);
        if (layout == null) {
            return;
        }
        dragCell = child;
        layout.markCellsAsUnoccupiedForView(child);
        beginDragShared(child, this);
        child.setVisibility(INVISIBLE);
    }

    /** The grid under drag layer point (x, y): the dock when over it, else the current page. */
    private CellLayout getDropLayout(int x, int y) {
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null && hotseat.getVisibility() == VISIBLE) {
            launcher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, tempRect);
            if (tempRect.contains(x, y)) {
                return hotseat.getLayout();
            }
        }
        return getCurrentDropLayout();
    }

    /** The drag view's centre in layout's pixels. */
    private int[] getCenterInLayout(DragObject d, CellLayout layout) {
        float[] center = d.getVisualCenter(null);
        tempXY[0] = (int) center[0];
        tempXY[1] = (int) center[1];
        launcher.getDragLayer().mapCoordInSelfToDescendant(layout, tempXY);
        return tempXY;
    }

    /** The item view under the drag view's centre, other than the dragged one, or null. */
    private View getViewUnderDrag(DragObject d, CellLayout layout) {
        int[] xy = getCenterInLayout(d, layout);
        layout.pointToCellExact(xy[0], xy[1], tempCell);
        View view = layout.getChildAt(tempCell[0], tempCell[1]);
        return view == dragCell ? null : view;
    }

    private static boolean isShortcutItem(Object info) {
        return info instanceof ShortcutInfo || info instanceof AppInfo;
    }

    /** Whether dropping d on view makes a new folder of the two icons. */
    private boolean willCreateFolder(DragObject d, View view) {
        return view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo
                && isShortcutItem(d.dragInfo) && !launcher.isAllAppsItem((ShortcutInfo) view.getTag());
    }

    private boolean willAddToFolder(DragObject d, View view) {
        return view instanceof FolderIcon && ((FolderIcon) view).acceptsDrop(d.dragInfo);
    }

    /** The free area for d nearest its centre on layout (its own cells count free), or -1s. */
    private int[] findDropCell(DragObject d, CellLayout layout) {
        ItemInfo info = (ItemInfo) d.dragInfo;
        int[] xy = getCenterInLayout(d, layout);
        int spanX = Math.max(info.spanX, 1);
        int spanY = Math.max(info.spanY, 1);
        return layout.findNearestArea(xy[0], xy[1], spanX, spanY,
                dragCell != null && getLayoutOfItemView(dragCell) == layout ? dragCell : null,
                true, new int[2]);
    }

    @Override
    public boolean isDropEnabled() {
        return launcher != null && launcher.getOpenFolder() == null;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            launcher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, tempRect);
            outRect.union(tempRect);
        }
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        if (!(d.dragInfo instanceof ItemInfo)) {
            return false;
        }
        CellLayout layout = getDropLayout(d.x, d.y);
        View view = getViewUnderDrag(d, layout);
        if (willAddToFolder(d, view) || willCreateFolder(d, view)) {
            return true;
        }
        return findDropCell(d, layout)[0] >= 0;
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
        CellLayout layout = getDropLayout(d.x, d.y);
        // Hovering at a page's side edge flips to the page beyond it.
        CellLayout target = layout;
        if (!layout.isHotseat()) {
            int page = getCurrentPage();
            if (d.x < getWidth() * SPRING_EDGE && page > 0) {
                target = (CellLayout) getPageAt(page - 1);
            } else if (d.x > getWidth() * (1 - SPRING_EDGE) && page < getPageCount() - 1) {
                target = (CellLayout) getPageAt(page + 1);
            }
        }
        if (target != springTarget) {
            springTarget = target;
            springLoadedDragController.setDragTarget(target);
        }
        // A folder under the item shows its accept ring, and opens when the item stays.
        View view = getViewUnderDrag(d, layout);
        FolderIcon folderIcon = willAddToFolder(d, view) ? (FolderIcon) view : null;
        if (folderIcon != dragOverFolderIcon) {
            if (dragOverFolderIcon != null) {
                dragOverFolderIcon.onDragExit(d.dragInfo);
            }
            dragOverFolderIcon = folderIcon;
            if (folderIcon != null) {
                folderIcon.onDragEnter(d.dragInfo);
            }
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        springLoadedDragController.cancelAlarm();
        springTarget = null;
        if (dragOverFolderIcon != null) {
            dragOverFolderIcon.onDragExit(d.dragInfo);
            dragOverFolderIcon = null;
        }
    }

    @Override
    public void onDrop(DragObject d) {
        CellLayout layout = getDropLayout(d.x, d.y);
        long container = layout.isHotseat() ? CONTAINER_HOTSEAT : CONTAINER_DESKTOP;
        long screenId = layout.isHotseat() ? -1 : getIdForScreen(layout);
        View view = getViewUnderDrag(d, layout);
        if (willAddToFolder(d, view)) {
            removeDraggedView();
            ((FolderIcon) view).onDrop(d);
            return;
        }
        if (willCreateFolder(d, view)) {
            removeDraggedView();
            createFolder(d, layout, view, container, screenId);
            return;
        }
        int[] cell = findDropCell(d, layout);
        ItemInfo info = (ItemInfo) d.dragInfo;
        if (container == CONTAINER_HOTSEAT) {
            screenId = cell[0];
        }
        if (info instanceof PendingAddWidgetInfo) {
            // A picker entry: the Launcher places the widget (once bound) at the drop cell.
            launcher.addAppWidgetFromDrop((PendingAddWidgetInfo) info, container, screenId, cell, null);
            return;
        }
        View child;
        if (dragCell != null && d.dragSource == this) {
            child = dragCell;
            CellLayout from = getLayoutOfItemView(child);
            if (from != layout) {
                from.removeView(child);
                addInScreen(child, container, screenId, cell[0], cell[1], info.spanX, info.spanY);
            } else {
                layout.animateChildToPosition(child, cell[0], cell[1], 0, 0, true, true);
            }
            dragCell = null;
        } else {
            if (info instanceof AppInfo) {
                info = new ShortcutInfo((AppInfo) info);
            }
            child = info instanceof FolderInfo ? getFolderIconForId(info.id)
                    : launcher.createShortcut((ShortcutInfo) info);
            addInScreen(child, container, screenId, cell[0], cell[1], 1, 1);
        }
        LauncherModel.addOrMoveItemInDatabase(getContext(), info, container, screenId, cell[0], cell[1]);
        launcher.onItemMoved(info);
        animateDropInto(d, child);
    }

    /** Makes a folder, in view's cell, of the icon view and the item dropped on it. */
    private void createFolder(DragObject d, CellLayout layout, View view, long container,
            long screenId) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        int cellX = lp.cellX;
        int cellY = lp.cellY;
        if (container == CONTAINER_HOTSEAT) {
            screenId = cellX;
        }
        Rect folderLocation = new Rect();
        float scale = launcher.getDragLayer().getDescendantRectRelativeToSelf(view, folderLocation);
        layout.removeView(view);
        FolderIcon folderIcon = launcher.addFolder(layout, container, screenId, cellX, cellY);
        ShortcutInfo target = (ShortcutInfo) view.getTag();
        ShortcutInfo dropped = d.dragInfo instanceof AppInfo
                ? new ShortcutInfo((AppInfo) d.dragInfo) : (ShortcutInfo) d.dragInfo;
        DragView dragView = d.dragView != null && d.dragView.hasDrawn() ? d.dragView : null;
        if (dragView == null) {
            d.deferDragViewCleanupPostAnimation = false;
        }
        folderIcon.acceptDropAnimated(target, view, dropped, dragView, folderLocation, scale,
                d.postAnimationRunnable);
    }

    /** The item dragged from here went into a folder: its view goes. */
    private void removeDraggedView() {
        if (dragCell != null) {
            CellLayout from = getLayoutOfItemView(dragCell);
            if (from != null) {
                from.removeView(dragCell);
            }
            dragCell = null;
        }
    }

    private void animateDropInto(DragObject d, View child) {
        if (d.dragView != null && d.dragView.hasDrawn()) {
            launcher.getDragLayer().animateViewIntoPosition(d.dragView, child, d.postAnimationRunnable, this);
        } else {
            d.deferDragViewCleanupPostAnimation = false;
            child.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onFlingToDelete(DragObject d, PointF vec) {
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
        springLoadedDragController.cancelAlarm();
        springTarget = null;
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete,
            boolean success) {
        if (dragCell != null) {
            CellLayout layout = getLayoutOfItemView(dragCell);
            if (success && target != this) {
                // The item went elsewhere (a folder, or the drop-target bar took it).
                if (layout != null) {
                    layout.removeView(dragCell);
                }
            } else {
                if (layout != null) {
                    layout.markCellsAsOccupiedForView(dragCell);
                }
                dragCell.setVisibility(VISIBLE);
            }
            dragCell = null;
        }
        launcher.exitSpringLoadedDragModeDelayed(success, 300, null);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public boolean supportsToDesktopDrop() {
        return false;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    public View getPageIndicator() {
        return launcher == null ? null : launcher.findViewById(R.id.page_indicator);
    }

    public ValueAnimator createAlphaAnimator(float alpha) {
        return ObjectAnimator.ofFloat(this, View.ALPHA, alpha);
    }

    public boolean isSwitchingState() {
        return false;
    }

    /**
     * Shows the pages shrunk, for editing (or back to normal). Asked for outside the Launcher's
     * overview (by a gesture), it opens that overview, with its bar and Back.
     */
    public void showOverviewMode(boolean enable) {
        if (enable && launcher.getOverviewPanel().getVisibility() != VISIBLE) {
            launcher.showOverviewMode(true);
            return;
        }
        state = enable ? State.OVERVIEW : State.NORMAL;
        float scale = enable ? OVERVIEW_SCALE : 1f;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
        }
    }

    /** While the state switches, layout positions are read at the final scale. */
    public void setFinalTransitionTransform(CellLayout layout) {
        if (isSwitchingState()) {
            savedScale = getScaleX();
            float scale = state == State.OVERVIEW ? OVERVIEW_SCALE : 1f;
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void resetTransitionTransform(CellLayout layout) {
        if (isSwitchingState()) {
            setScaleX(savedScale);
            setScaleY(savedScale);
        }
    }

    // The page scroll pushes the live weather scene (Launcher.onWorkspaceScroll and the like).

    @Override
    protected void onPageScroll(int dx) {
        if (launcher != null) {
            launcher.onWorkspaceScroll(dx);
        }
    }

    @Override
    protected void onPageScrollSettled() {
        if (launcher != null) {
            launcher.onWorkspaceScroll(0);
        }
    }

    @Override
    protected void onPageFling(int velocity) {
        if (launcher != null) {
            launcher.onWorkspaceFling(velocity);
        }
    }

    // ---- Gestures on the desktop: each runs the action the gesture settings chose for it ----

    /** A one-finger fling this fast (dp/s), mostly up or down, is a swipe. */
    private static final float SWIPE_VELOCITY_DP = 300;
    /** The two fingers' midpoint moving this far (dp) up or down is a two-finger swipe. */
    private static final float TWO_FINGER_SWIPE_DP = 80;
    /** The fingers' distance shrinking below or growing above these shares is a pinch. */
    private static final float PINCH_IN_SCALE = 0.7f;
    private static final float PINCH_OUT_SCALE = 1.4f;
    /** The line through the two fingers turning this far (degrees) is a rotation. */
    private static final float ROTATE_DEGREES = 45;

    private GestureDetector gestureDetector;
    private RotateGestureDetector rotateDetector;
    private ShoveGestureDetector shoveDetector;
    /** The touch so far: whether a second finger came down, and whether it ran a gesture. */
    private boolean multiTouch;
    private boolean gestureDone;
    /** The fingers' distance when the second came down. */
    private float startSpan;
    private float rotation;
    private float shove;

    /**
     * When the desktop shows, its gesture detectors are made and the gesture flags follow the
     * stored gesture settings (the chooser switches them afterwards).
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        swipeGestureEnabled = SettingData.hasSwipeGesture(context);
        doubleTapGestureEnabled = SettingData.getDesktopDoubleTapGesture(context) != 0;
        pinchGestureEnabled = SettingData.hasPinchGesture(context);
        twoFingerSwipeGestureEnabled = SettingData.hasTwoFingerGesture(context);
        rotateGestureEnabled = SettingData.hasRotateGesture(context);
        if (gestureDetector != null) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapGestureEnabled) {
                    runGesture(7);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (swipeGestureEnabled && !multiTouch && Math.abs(velocityY) > Math.abs(velocityX)
                        && Math.abs(velocityY) > SWIPE_VELOCITY_DP * density) {
                    runGesture(velocityY < 0 ? 3 : 4);
                }
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(context, new RotateGestureDetector.SimpleOnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                float delta = detector.getCurrentAngle() - detector.getPreviousAngle();
                // A step across the +-180 line is the short way round.
                rotation += delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
                return true;
            }
        });
        shoveDetector = new ShoveGestureDetector(context, new ShoveGestureDetector.SimpleOnShoveGestureListener() {
            @Override
            public boolean onShove(ShoveGestureDetector detector) {
                shove += detector.getFocusDelta();
                return true;
            }
        });
    }

    /**
     * Every touch of the desktop is watched for gestures on its way to the pages and icons. Once
     * a second finger is down the touch is a gesture: the pages and icons get a cancel and no more
     * of it. Gestures are looked for only while the desktop shows normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector == null || launcher == null || state != State.NORMAL) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
            gestureDone = false;
            rotation = 0;
            shove = 0;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && !multiTouch) {
            multiTouch = true;
            startSpan = span(ev);
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        gestureDetector.onTouchEvent(ev);
        rotateDetector.onTouchEvent(ev);
        shoveDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_POINTER_UP) {
            runTwoFingerGesture(startSpan > 0 ? span(ev) / startSpan : 1f);
        }
        return multiTouch || super.dispatchTouchEvent(ev);
    }

    /**
     * When a finger of two lifts: the gesture the fingers made, turning first, then pinching,
     * then moving together up or down.
     */
    private void runTwoFingerGesture(float pinchScale) {
        float density = getResources().getDisplayMetrics().density;
        if (Math.abs(rotation) > ROTATE_DEGREES) {
            // Screen y grows downward, so a growing angle turns clockwise.
            if (rotateGestureEnabled) {
                runGesture(rotation > 0 ? 13 : 12);
            }
        } else if (pinchScale < PINCH_IN_SCALE || pinchScale > PINCH_OUT_SCALE) {
            if (pinchGestureEnabled) {
                runGesture(pinchScale < 1 ? 5 : 6);
            }
        } else if (Math.abs(shove) > TWO_FINGER_SWIPE_DP * density) {
            if (twoFingerSwipeGestureEnabled) {
                runGesture(shove < 0 ? 10 : 11);
            }
        }
    }

    /** The distance between the first two fingers of ev. */
    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
    }

    /** Runs the stored action of gesture (GestureActionUtil's codes), once per touch. */
    private void runGesture(int gesture) {
        if (gestureDone) {
            return;
        }
        gestureDone = true;
        GestureActionUtil.runGestureSimple(gesture, launcher, null);
    }
}
