package com.soltalor.launcher;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: the DragLayer hands it the touch events, it moves the DragView with the finger,
 * tells the drop target under the finger (enter, over, exit) and drops on it when the finger
 * is lifted. Drop targets are asked last-added first.
 */
public class DragController {
    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;

    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Launcher launcher;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final Rect rectTemp = new Rect();
    private DropTarget.DragObject dragObject;
    private DropTarget lastDropTarget;
    private boolean dragging;
    private int lastTouchX = -1;
    private int lastTouchY = -1;

    public DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    public boolean isDragging() {
        return dragging;
    }

    public DropTarget.DragObject getDragObject() {
        return dragObject;
    }

    /**
     * Starts dragging dragInfo from source, shown as bitmap whose top-left is at (dragLayerX,
     * dragLayerY) in the drag layer. The finger keeps its place inside the picture.
     */
    public DragView startDrag(Bitmap bitmap, int dragLayerX, int dragLayerY, DragSource source,
            Object dragInfo, int dragAction, float initialScale) {
        if (lastTouchX < 0 || lastTouchY < 0) {
            // No touch seen yet: the finger is taken to be on the picture's centre.
            lastTouchX = dragLayerX + bitmap.getWidth() / 2;
            lastTouchY = dragLayerY + bitmap.getHeight() / 2;
        }
        int registrationX = lastTouchX - dragLayerX;
        int registrationY = lastTouchY - dragLayerY;

        dragging = true;
        dragObject = new DropTarget.DragObject();
        dragObject.dragComplete = false;
        dragObject.xOffset = registrationX;
        dragObject.yOffset = registrationY;
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        DragView dragView = new DragView(launcher, bitmap, registrationX, registrationY,
                initialScale);
        dragObject.dragView = dragView;
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
        launcher.getDragLayer().performHapticFeedback(
                android.view.HapticFeedbackConstants.LONG_PRESS);
        dragView.show(lastTouchX, lastTouchY);
        handleMoveEvent(lastTouchX, lastTouchY);
        return dragView;
    }

    /** Ends the drag without a drop; the source hears of a failed drop. */
    public void cancelDrag() {
        if (dragging) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            dragObject.deferDragViewCleanupPostAnimation = false;
            dragObject.cancelled = true;
            dragObject.dragComplete = true;
            dragObject.dragSource.onDropCompleted(null, dragObject, false, false);
        }
        endDrag();
    }

    private void endDrag() {
        if (dragging) {
            dragging = false;
            lastDropTarget = null;
            boolean isDeferred = false;
            if (dragObject.dragView != null) {
                isDeferred = dragObject.deferDragViewCleanupPostAnimation;
                if (!isDeferred) {
                    dragObject.dragView.remove();
                }
                dragObject.dragView = null;
            }
            // A deferred drag ends when its drop animation has removed the drag view.
            if (!isDeferred) {
                notifyDragEnd();
            }
        }
    }

    /** The drop animation is over: the drag view goes and the drag ends. */
    public void onDeferredEndDrag(DragView dragView) {
        dragView.remove();
        if (dragObject != null && dragObject.deferDragViewCleanupPostAnimation) {
            notifyDragEnd();
        }
    }

    private void notifyDragEnd() {
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }

    /** Replays the last touch point, after the drop targets changed (a folder opened). */
    public void forceTouchMove() {
        if (dragging) {
            handleMoveEvent(lastTouchX, lastTouchY);
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        lastTouchX = (int) ev.getX();
        lastTouchY = (int) ev.getY();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            if (action == MotionEvent.ACTION_UP) {
                drop(lastTouchX, lastTouchY);
            } else {
                cancelDrag();
            }
            endDrag();
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        lastTouchX = x;
        lastTouchY = y;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMoveEvent(x, y);
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        dragObject.dragView.move(x, y);
        dragObject.x = x;
        dragObject.y = y;
        DropTarget dropTarget = findDropTarget(x, y);
        if (dropTarget != lastDropTarget) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            if (dropTarget != null) {
                dropTarget.onDragEnter(dragObject);
            }
        }
        if (dropTarget != null) {
            dropTarget.onDragOver(dragObject);
        }
        lastDropTarget = dropTarget;
    }

    private void drop(int x, int y) {
        dragObject.x = x;
        dragObject.y = y;
        DropTarget dropTarget = findDropTarget(x, y);
        boolean accepted = false;
        if (dropTarget != null) {
            dragObject.dragComplete = true;
            dropTarget.onDragExit(dragObject);
            if (dropTarget.acceptDrop(dragObject)) {
                dropTarget.onDrop(dragObject);
                accepted = true;
            }
        }
        // A target that did not animate the drag view leaves it to be removed now.
        if (launcher.getDragLayer().getAnimatedView() != dragObject.dragView) {
            dragObject.deferDragViewCleanupPostAnimation = false;
        }
        dragObject.dragSource.onDropCompleted((View) dropTarget, dragObject, false, accepted);
    }

    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            target.getHitRectRelativeToDragLayer(rectTemp);
            if (rectTemp.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }
}
