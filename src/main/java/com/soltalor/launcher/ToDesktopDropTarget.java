/*
 * A drop-target button that hands a dragged ShortcutInfo to the launcher to move it to the
 * desktop. It reports the outcome back to a drag source that implements
 * DropTargetToDesktopCallBack. Entering the target while dragging from a Folder2 closes that
 * folder first. Whether a drop is accepted is left to the drag source.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;

import com.soltalor.launcher.folder.Folder2;

/**
 * Drop target that moves a dragged shortcut to the desktop.
 */
public class ToDesktopDropTarget extends ButtonDropTarget {

    public ToDesktopDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToDesktopDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
    }

    @Override
    protected boolean supportsDrop(DragSource source, Object info) {
        // The target accepts or refuses a drop purely on the drag source's answer.
        return source.supportsToDesktopDrop();
    }

    @Override
    public void onDrop(DragObject d) {
        boolean isShortcut = false;
        // Only ShortcutInfo payloads are handled, and any other drop does nothing here.
        if(d.dragInfo instanceof ShortcutInfo) {
            isShortcut = launcher.moveShortcutToDesktop((ShortcutInfo) d.dragInfo);
            // The callback receives the boolean returned by moveShortcutToDesktop.
            if(d.dragSource instanceof DropTargetToDesktopCallBack){
                ((DropTargetToDesktopCallBack)d.dragSource).onRemovableResult(isShortcut);
            }
        }
    }

    protected void applyStyle() {
        // Called from onFinishInflate, after super has finished inflating.
        hoverColor = getResources().getColor(R.color.E);
        setDrawable(R.drawable.K2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyStyle();
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        // A drag that started inside a Folder2 closes the folder, and then the launcher is
        // notified.
        if(d.dragSource instanceof Folder2){
            ((Folder2) d.dragSource).closeFolder(true);
            launcher.onFolderClosedForDrag();
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        // The source is notified before super handles the exit.
        if(d.dragSource instanceof DropTargetToDesktopCallBack){
            ((DropTargetToDesktopCallBack)d.dragSource).onDragExited();
        }
        super.onDragExit(d);
    }

    /**
     * Implemented by drag sources that want the outcome of a drop here, or notice when the drag
     * leaves this target.
     */
    public interface DropTargetToDesktopCallBack {
        public void onRemovableResult(boolean canRemove);

        public void onDragExited();
    }

}
