/*
 * Extends a base detector with the two-pointer state used by two-finger gestures. After the base
 * class updates on each event, and only when the previous event had at least two pointers, it
 * stores the vector from pointer 0 to pointer 1 for both the previous and the current event.
 * Static helpers turn a pointer's view coordinates into screen coordinates. isEdgeTouch checks
 * whether either of the first two pointers lies within the system edge slop of the display.
 */
package com.soltalor.launcher.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGestureDetector extends BaseGestureDetector {
    /**
     * The edge-slop distance from ViewConfiguration, scaled for screen density.
     */
    private final float edgeSlop;
    private float pendingX;
    private float pendingY;
    protected float prevDeltaX;
    protected float prevDeltaY;
    protected float deltaX;
    protected float deltaY;
    private float rightBound;
    private float bottomBound;

    public TwoFingerGestureDetector(Context context) {
        super(context);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Adds the raw-minus-local offset of the first pointer to pointer i's local x; for example, an
     * offset of 100 and a local x of 50 give 150. Returns 0 when pointer i does not exist.
     */
    protected static float getAdjustedX(MotionEvent event, int i) {
        float bezel = event.getRawX() - event.getX();
        return i < event.getPointerCount() ? bezel + event.getX(i) : 0;
    }

    protected static float getAdjustedY(MotionEvent event, int i) {
        float bezel = event.getRawY() - event.getY();
        return i < event.getPointerCount() ? bezel + event.getY(i) : 0;
    }

    @Override
    protected void updateStateByEvent(MotionEvent curr) {
        super.updateStateByEvent(curr);

        final MotionEvent prev = prevEvent;

        boolean prevPressed = prev.getPointerCount() > 1;
        if (!prevPressed) return;

        // Resets the pending coordinates to -1 whenever a two-pointer step is processed.
        pendingX = -1;
        pendingY = -1;

        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        // The x and y span between the two fingers on the previous event.
        prevDeltaX = px1 - px0;
        prevDeltaY = py1 - py0;

        final float cx0 = curr.getX(0);
        final float cy0 = curr.getY(0);
        final float cx1 = curr.getX(1);
        final float cy1 = curr.getY(1);
        // The same span on the current event, so subclasses can compare spans between events.
        deltaX = cx1 - cx0;
        deltaY = cy1 - cy0;
    }

    protected boolean isEdgeTouch(MotionEvent ev) {
        // The bounds are recomputed on every call, so changes to the display size are picked up.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        rightBound = metrics.widthPixels - edgeSlop;
        bottomBound = metrics.heightPixels - edgeSlop;
        float x0 = ev.getRawX();
        float y0 = ev.getRawY();
        float x1 = getAdjustedX(ev, 1);
        float y1 = getAdjustedY(ev, 1);
        final boolean edge0, edge1;
        // With a width of 1080 and a slop of 24, the right bound is 1056, and an x of 1060 counts
        // as an edge touch.
        edge0 = x0 < edgeSlop || y0 < edgeSlop || x0 > rightBound || y0 > bottomBound;
        edge1 = x1 < edgeSlop || y1 < edgeSlop || x1 > rightBound || y1 > bottomBound;
        // Reduces to edge0 || edge1. With one pointer, the second pointer's coordinates are 0,
        // which is below any positive edgeSlop, so the result is true.
        return (edge0 && edge1) || edge0 || edge1;
    }
}
