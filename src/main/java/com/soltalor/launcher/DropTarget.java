package com.soltalor.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

/** A place a dragged item can be dropped on (the desktop, a folder, a drop-target button). */
public interface DropTarget {

    /** The item being dragged and where it is, in drag layer pixels. */
    class DragObject {
        /** The touch point. */
        public int x = -1;
        public int y = -1;
        /** Where in the drag view the touch is. */
        public int xOffset = -1;
        public int yOffset = -1;
        /** Set once the item has been dropped (or the drag cancelled). */
        public boolean dragComplete = false;
        public DragView dragView = null;
        public Object dragInfo = null;
        public DragSource dragSource = null;
        /** Run once a drop animation ends. */
        public Runnable postAnimationRunnable = null;
        public boolean cancelled = false;
        /** When true, the drag view is removed by the drop animation instead of at once. */
        public boolean deferDragViewCleanupPostAnimation = true;

        /** The centre of the drag view, into recycle when given. */
        public final float[] getVisualCenter(float[] recycle) {
            final float[] res = recycle == null ? new float[2] : recycle;
            int left = x - xOffset;
            int top = y - yOffset;
            res[0] = left + (dragView == null ? 0 : dragView.getMeasuredWidth() / 2);
            res[1] = top + (dragView == null ? 0 : dragView.getMeasuredHeight() / 2);
            return res;
        }
    }

    /** Whether drops are taken now; a disabled target is skipped. */
    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /** The item was flung toward this target at velocity vec (pixels a second). */
    void onFlingToDelete(DragObject dragObject, PointF vec);

    /** Whether the item may be dropped here. */
    boolean acceptDrop(DragObject dragObject);

    /** Called before an accessibility drop, so pending reorders are applied first. */
    void prepareAccessibilityDrop();

    /** This target's bounds in drag layer pixels. */
    void getHitRectRelativeToDragLayer(Rect outRect);
}
