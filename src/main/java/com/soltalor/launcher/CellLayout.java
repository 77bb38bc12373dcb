package com.soltalor.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page of the grid: countX by countY cells whose items sit in a ShortcutAndWidgetContainer.
 * It keeps which cells are taken, so empty areas can be found.
 */
public class CellLayout extends ViewGroup {
    protected int countX = 4;
    protected int countY = 4;
    /** The size of one cell in pixels; computed from this view's size unless fixed. */
    public int cellWidth;
    public int cellHeight;
    private int fixedCellWidth = -1;
    private int fixedCellHeight = -1;
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private boolean[][] occupied = new boolean[countX][countY];
    private final ShortcutAndWidgetContainer shortcutsAndWidgets;
    private boolean isHotseat;
    /** The rings drawn round the folders a dragged item hovers over. */
    private final ArrayList<FolderIcon.FolderRingAnimator> folderOuterRings = new ArrayList<>();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(shortcutsAndWidgets);
        setWillNotDraw(false);
    }

    /** The item view covering cell (x, y), or null. */
    public View getChildAt(int x, int y) {
        return shortcutsAndWidgets.getChildAt(x, y);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        occupied = new boolean[countX][countY];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            markCellsForView(shortcutsAndWidgets.getChildAt(i), true);
        }
        requestLayout();
    }

    public void setIsHotseat(boolean isHotseat) {
        this.isHotseat = isHotseat;
        shortcutsAndWidgets.setIsHotseat(isHotseat);
    }

    public boolean isHotseat() {
        return isHotseat;
    }

    public void setInvertIfRtl(boolean invert) {
        shortcutsAndWidgets.setInvertIfRtl(invert);
    }

    /** Fixes the cell size instead of deriving it from this view's size. */
    public void setCellDimensions(int width, int height) {
        fixedCellWidth = cellWidth = width;
        fixedCellHeight = cellHeight = height;
        requestLayout();
    }

    /** Fixes this view's own size. */
    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Adds child in the cells lp names. Returns false, adding nothing, when they are off the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams lp,
            boolean markCells) {
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.cellHSpan > countX
                || lp.cellY + lp.cellVSpan > countY) {
            return false;
        }
        if (childId != View.NO_ID) {
            child.setId(childId);
        }
        shortcutsAndWidgets.addView(child, index, lp);
        if (markCells) {
            markCellsForView(child, true);
        }
        return true;
    }

    @Override
    public void removeView(View view) {
        markCellsForView(view, false);
        shortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeAllViews() {
        occupied = new boolean[countX][countY];
        shortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeViewInLayout(View view) {
        markCellsForView(view, false);
        shortcutsAndWidgets.removeViewInLayout(view);
    }

    /**
     * Puts child (an item of this page, or of another one) at cell (cellX, cellY) with span
     * spanX by spanY.
     */
    public void placeChild(View child, int cellX, int cellY, int spanX, int spanY) {
        boolean own = child.getParent() == shortcutsAndWidgets;
        if (own) {
            markCellsForView(child, false);
        } else if (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent.getParent() instanceof CellLayout
                    && ((CellLayout) parent.getParent()).getShortcutsAndWidgets() == parent) {
                ((CellLayout) parent.getParent()).removeView(child);
            } else {
                parent.removeView(child);
            }
        }
        LayoutParams lp = child.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) child.getLayoutParams() : new LayoutParams(cellX, cellY, spanX, spanY);
        lp.cellX = cellX;
        lp.cellY = cellY;
        lp.cellHSpan = spanX;
        lp.cellVSpan = spanY;
        if (own) {
            child.setLayoutParams(lp);
            markCellsForView(child, true);
        } else {
            addViewToCellLayout(child, -1, child.getId(), lp, true);
        }
        shortcutsAndWidgets.requestLayout();
    }

    /** Shows the accept ring of a folder a dragged item hovers over. */
    public void showFolderAccept(FolderIcon.FolderRingAnimator fra) {
        folderOuterRings.add(fra);
    }

    public void hideFolderAccept(FolderIcon.FolderRingAnimator fra) {
        folderOuterRings.remove(fra);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable ring = FolderIcon.FolderRingAnimator.outerRing;
        if (ring == null) {
            return;
        }
        for (FolderIcon.FolderRingAnimator fra : folderOuterRings) {
            int size = (int) fra.getOuterScale();
            int centerX = getPaddingLeft() + fra.cellX * cellWidth + cellWidth / 2;
            int centerY = getPaddingTop() + fra.cellY * cellHeight + cellHeight / 2;
            ring.setBounds(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
            ring.draw(canvas);
        }
    }

    public void removeAllViewsInLayout() {
        occupied = new boolean[countX][countY];
        shortcutsAndWidgets.removeAllViewsInLayout();
    }

    public void markCellsAsOccupiedForView(View view) {
        markCellsForView(view, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        markCellsForView(view, false);
    }

    private void markCellsForView(View view, boolean value) {
        // Only this page's own items hold its cells.
        if (view == null || !(view.getLayoutParams() instanceof LayoutParams)
                || view.getParent() != shortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
                if (x >= 0 && y >= 0) {
                    occupied[x][y] = value;
                }
            }
        }
    }

    public boolean isOccupied(int x, int y) {
        return x >= 0 && y >= 0 && x < countX && y < countY && occupied[x][y];
    }

    /** Finds the first free area of spanX by spanY, row by row; its cell goes into cellXY. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isFree(x, y, spanX, spanY, null)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    boolean isFree(int cellX, int cellY, int spanX, int spanY, View ignore) {
        LayoutParams ignored = ignore != null && ignore.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) ignore.getLayoutParams() : null;
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                boolean inIgnored = ignored != null && x >= ignored.cellX
                        && x < ignored.cellX + ignored.cellHSpan && y >= ignored.cellY
                        && y < ignored.cellY + ignored.cellVSpan;
                if (occupied[x][y] && !inIgnored) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The area of spanX by spanY nearest to pixel (pixelX, pixelY), or {-1, -1} when there
     * is none. With vacantOnly only free areas count (ignoreView's own cells count free), else all.
     */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, View ignoreView,
            boolean vacantOnly, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        result[0] = result[1] = -1;
        double best = Double.MAX_VALUE;
        int width = Math.max(cellWidth, 1);
        int height = Math.max(cellHeight, 1);
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (vacantOnly && !isFree(x, y, spanX, spanY, ignoreView)) {
                    continue;
                }
                double dx = getPaddingLeft() + (x + spanX / 2.0) * width - pixelX;
                double dy = getPaddingTop() + (y + spanY / 2.0) * height - pixelY;
                double distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        return result;
    }

    /** The area of spanX by spanY nearest the pixel, taken or not (a folder's reorder cell). */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        return findNearestArea(pixelX, pixelY, spanX, spanY, null, false, result);
    }

    /** The cell under pixel (x, y) of this view, clamped to the grid. */
    public void pointToCellExact(int x, int y, int[] result) {
        result[0] = Math.max(0, Math.min(countX - 1, (x - getPaddingLeft()) / Math.max(cellWidth, 1)));
        result[1] = Math.max(0, Math.min(countY - 1, (y - getPaddingTop()) / Math.max(cellHeight, 1)));
    }

    /** Moves child to cell (cellX, cellY), keeping the taken cells right. */
    public boolean animateChildToPosition(View child, int cellX, int cellY, int duration,
            int delay, boolean permanent, boolean adjustOccupied) {
        if (child == null || child.getParent() != shortcutsAndWidgets
                || !(child.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (adjustOccupied) {
            markCellsForView(child, false);
        }
        lp.cellX = cellX;
        lp.cellY = cellY;
        if (adjustOccupied) {
            markCellsForView(child, true);
        }
        shortcutsAndWidgets.requestLayout();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = fixedWidth > 0 ? fixedWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = fixedHeight > 0 ? fixedHeight : MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        cellWidth = fixedCellWidth > 0 ? fixedCellWidth : contentWidth / Math.max(countX, 1);
        cellHeight = fixedCellHeight > 0 ? fixedCellHeight : contentHeight / Math.max(countY, 1);
        shortcutsAndWidgets.setCellSizes(cellWidth, cellHeight, 0, 0, countX, countY);
        shortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(cellWidth * countX, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight * countY, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        shortcutsAndWidgets.layout(left, top, left + shortcutsAndWidgets.getMeasuredWidth(),
                top + shortcutsAndWidgets.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Where an item sits: its cell, its span, and the pixels computed from them. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        /** Pixel position inside the container, set by setup. */
        public int x;
        public int y;
        public boolean canReorder = true;
        /** Set on a drop, so the wallpaper hears of it once laid out. */
        public boolean dropped;
        public boolean isFullscreen;
        /** Kept in place while the grid reorders. */
        public boolean persistent;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            cellHSpan = spanX;
            cellVSpan = spanY;
        }

        /** Computes the pixel size and place of the item from the cell size and gaps. */
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap,
                boolean invertHorizontally, int colCount) {
            width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
            height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
            int column = invertHorizontally ? colCount - cellX - cellHSpan : cellX;
            x = column * (cellWidth + widthGap) + leftMargin;
            y = cellY * (cellHeight + heightGap) + topMargin;
        }
    }
}
