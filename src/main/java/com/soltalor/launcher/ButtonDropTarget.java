/*
 * onDragStart runs for each drag, and the subclass's supportsDrop decides there whether the button
 * shows and takes drops. Entering and leaving the button switch the text and icon between
 * hoverColor and their colours from inflation. acceptDrop asks supportsDrop again when the item is
 * let go. onDragEnd only turns drops off and leaves the visibility as it is.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled button of the drop-target bar. It shows while a drag it can take is under way,
 * and turns hoverColor while the item is over it.
 */
public abstract class ButtonDropTarget extends TextView implements DropTarget,
        DragController.DragListener {
    protected final Launcher launcher;
    /** The text and icon colour while an item hovers over the button. */
    protected int hoverColor = 0;
    /**
     * Taken after inflation so hovering can restore the XML colours; while it is still null, the
     * text colour is not restored.
     */
    private ColorStateList originalTextColor;
    /**
     * Set only through setDrawable; without it, hovering recolours just the text.
     */
    private Drawable drawable;
    /**
     * True from a drag start that supportsDrop accepted until that drag ends; isDropEnabled
     * reports it.
     */
    private boolean active;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        launcher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        originalTextColor = getTextColors();
    }

    /** Shows resId before the label. */
    protected void setDrawable(int resId) {
        drawable = getResources().getDrawable(resId);
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    /** Whether items of this kind, dragged from source, may be dropped here. */
    protected abstract boolean supportsDrop(DragSource source, Object info);

    private void setHoverState(boolean hovered) {
        if (hovered) {
            setTextColor(hoverColor);
            if (drawable != null) {
                // SRC_IN paints hoverColor over the icon's opaque pixels and keeps their alpha, so
                // the icon keeps its shape.
                drawable.setColorFilter(hoverColor, PorterDuff.Mode.SRC_IN);
            }
        } else {
            if (originalTextColor != null) {
                setTextColor(originalTextColor);
            }
            if (drawable != null) {
                drawable.clearColorFilter();
            }
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        active = supportsDrop(source, info);
        // Clears a hover colour left over from the previous drag, which onDragExit keeps after a
        // finished drop.
        setHoverState(false);
        setVisibility(active ? VISIBLE : GONE);
    }

    @Override
    public void onDragEnd() {
        active = false;
    }

    @Override
    public boolean isDropEnabled() {
        return active;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return supportsDrop(dragObject.dragSource, dragObject.dragInfo);
    }

    @Override
    public void onDragEnter(DragObject d) {
        setHoverState(true);
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
        // After a finished drop the hover colour stays until the next drag begins.
        if (!d.dragComplete) {
            setHoverState(false);
        }
    }

    @Override
    public void onFlingToDelete(DragObject d, PointF vec) {
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // A hidden or detached button gets an empty rectangle, so no drag point falls inside it.
        if (getVisibility() != VISIBLE || getParent() == null) {
            outRect.setEmpty();
            return;
        }
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }
}
