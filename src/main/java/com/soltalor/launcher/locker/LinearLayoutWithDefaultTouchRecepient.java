/*
 * Sends touches that no child of this layout handles to one chosen fallback view. Normal dispatch
 * always runs first, and the fallback gets the event only when that returns false. With no
 * fallback set, the layout behaves like a plain LinearLayout.
 */
package com.soltalor.launcher.locker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout
{
    private final Rect offsetRect = new Rect();
    private View defaultTouchRecepient;

    public LinearLayoutWithDefaultTouchRecepient(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        if (defaultTouchRecepient == null) return super.dispatchTouchEvent(event);
        // Children keep priority: the fallback is tried only after regular dispatch declines the
        // event.
        if (super.dispatchTouchEvent(event)) return true;

        // The rect is reused, so it is zeroed before each conversion. Converting a zero rect into
        // the descendant's coordinates gives the offset: with the fallback at left 40, top 100,
        // the offset is (-40, -100), and a touch at (50, 120) becomes (10, 20).
        offsetRect.set(0, 0, 0, 0);
        // The fallback must be a descendant of this layout for this conversion to work.
        offsetRectIntoDescendantCoords(defaultTouchRecepient, offsetRect);
        // This moves the caller's MotionEvent itself; no copy is made.
        event.setLocation(event.getX() + offsetRect.left, event.getY() + offsetRect.top);

        return defaultTouchRecepient.dispatchTouchEvent(event);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepient)
    {
        this.defaultTouchRecepient = defaultTouchRecepient;
    }
}
