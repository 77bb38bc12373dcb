/*
 * Draws a round button whose background is a GradientDrawable oval with the image inside. A
 * positive radius fixes the measured size at twice the radius, and a positive icon size becomes
 * equal padding on every side so the image sits centred at that size; both take effect at the next
 * measure.
 */
package com.material.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round floating action button of the drawer's menus: an icon on a filled circle.
 */
public class FloatingActionButton extends ImageButton {
    private Drawable icon;
    /**
     * -1 means unset for both fields, so onMeasure leaves size and padding alone.
     */
    private int iconSize = -1;
    private int radius = -1;
    private final GradientDrawable circle = new GradientDrawable();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF2196F3);
        setBackground(circle);
        setScaleType(ScaleType.CENTER_INSIDE);
        // Picks up an image given through the attributes, so getIcon has it before setIcon.
        icon = getDrawable();
    }

    /** The icon, drawn iconSize px square. */
    public void setIconSize(int size) {
        iconSize = size;
        if (icon != null) {
            // Clears earlier padding; onMeasure sets the real padding once the width is known.
            setPadding(0, 0, 0, 0);
            requestLayout();
        }
    }

    /** The circle's radius in px (the button is twice as wide). */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive radius replaces the parent's constraints with an exact square.
        if (radius > 0) {
            int size = MeasureSpec.makeMeasureSpec(radius * 2, MeasureSpec.EXACTLY);
            super.onMeasure(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        if (iconSize > 0) {
            // With radius 28 the button is 56 px; iconSize 24 gives (56-24)/2 = 16 px padding per
            // side, leaving 24 px. A larger icon gets 0, never negative.
            int pad = Math.max(0, (getMeasuredWidth() - iconSize) / 2);
            setPadding(pad, pad, pad, pad);
        }
    }

    /** Sets the icon; animate is not used. */
    public void setIcon(Drawable drawable, boolean animate) {
        icon = drawable;
        setImageDrawable(drawable);
    }

    /** Applies a style's background colour to the button. */
    public void applyStyle(int styleRes) {
        TypedArray a = getContext().obtainStyledAttributes(styleRes,
                new int[]{android.R.attr.colorBackground});
        // Falls back to the constructor's blue when the style lacks the attribute.
        circle.setColor(a.getColor(0, 0xFF2196F3));
        a.recycle();
    }

    public Drawable getIcon() {
        return icon != null ? icon : getDrawable();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour tints the oval, keeping the button round.
        circle.setColor(color);
        setBackground(circle);
    }
}
