package com.soltalor.launcher;

import android.view.View;

/** Where a drag starts (the desktop, the dock, a folder); told how the drop went. */
public interface DragSource {
    boolean supportsFlingToDelete();

    /** Whether the app info target may take items dragged from here. */
    boolean supportsAppInfoDropTarget();

    boolean supportsDeleteDropTarget();

    /** Whether the "to desktop" target may take items dragged from here. */
    boolean supportsToDesktopDrop();

    /** The scale the dragged icon is drawn at here, relative to the desktop's icons. */
    float getIntrinsicIconScaleFactor();

    /**
     * The drag has ended: target took the item when success is true (target is null when the
     * drag was cancelled).
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success);
}
