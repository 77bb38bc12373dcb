/*
 * Draws a supplied outline bitmap as a soft shadow. It paints the bitmap twice at low alpha, the
 * second copy shifted down by a dimension, with one shared paint. alignTo moves the view over a
 * BubbleTextView's icon, accounting for the parent's position, translation and scale. fadeIn
 * animates it in over two seconds.
 */
package com.midelor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class ClickShadowView extends View {
    private final Paint paint;
    private final float blurRadius;
    private final float shadowOffsetY;
    private Bitmap bitmap;

    public ClickShadowView(Context context) {
        super(context);
        this.paint = new Paint(2);
        this.paint.setColor(-16777216);
        this.blurRadius = this.getResources().getDimension(R.dimen.p);
        this.shadowOffsetY = this.getResources().getDimension(R.dimen.t);
    }

    /**
     * The icon's left edge is the compound left padding plus half of the width left after the
     * icon, both scaled, plus the shift from scaling about the view's center. The blur radius is
     * subtracted so the margin sits outside the icon. Example: scale 1, width 100, no padding,
     * icon 60: x = offset + 20 - blur. The icon must be non-null.
     */
    public void alignTo(BubbleTextView tv, ViewGroup parent) {
        float offsetX = (float)tv.getLeft() + (float)parent.getLeft() - (float)this.getLeft();
        float offsetY = (float)tv.getTop() + (float)parent.getTop() - (float)this.getTop();
        int tvWidth = tv.getRight() - tv.getLeft();
        int textWidth = tvWidth - tv.getCompoundPaddingRight() - tv.getCompoundPaddingLeft();
        float iconWidth = (float)tv.getIcon().getBounds().width();
        float x = offsetX + parent.getTranslationX() + (float)tv.getCompoundPaddingLeft() * tv.getScaleX() + ((float)textWidth - iconWidth) * tv.getScaleX() / 2.0F + (float)tvWidth * (1.0F - tv.getScaleX()) / 2.0F;
        x -= this.blurRadius;
        float y = offsetY + parent.getTranslationY() + (float)tv.getPaddingTop() * tv.getScaleY() + (float)tv.getHeight() * (1.0F - tv.getScaleY()) / 2.0F - this.blurRadius;
        this.setTranslationX(x);
        this.setTranslationY(y);
    }

    public void fadeIn() {
        this.setAlpha(0.0F);
        this.animate().alpha(1.0F).setDuration(2000L).setInterpolator(FastBitmapDrawable.FADE_INTERPOLATOR).start();
    }

    /**
     * Returns whether the bitmap changed; identical bitmaps skip the invalidate.
     */
    public boolean setBitmap(Bitmap bt) {
        if (bt != this.bitmap) {
            this.bitmap = bt;
            this.invalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Room needed around the bitmap for the blur: three blur radii.
     */
    public int getExtraSize() {
        return (int)(3.0F * this.blurRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            // The faint copy at the origin is drawn first, then the denser copy offset downward on
            // top.
            this.paint.setAlpha(30);
            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
            this.paint.setAlpha(60);
            canvas.drawBitmap(this.bitmap, 0.0F, this.shadowOffsetY, this.paint);
        }

    }
}
