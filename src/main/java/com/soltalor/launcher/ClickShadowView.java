/*
 * Draws a shadow bitmap for a launcher icon and moves itself over that icon by translation.
 * alignWithIcon takes a BubbleTextView and its parent and sets the translation from the icon's
 * position, padding and scale. setShadowBitmap supplies the image, and onDraw paints it twice:
 * once in place and once shifted down. fadeIn animates alpha from zero to one.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class ClickShadowView extends View {
    private final float shadowInset;
    private final float shadowOffsetY;

    private Bitmap shadowBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ClickShadowView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        shadowInset = getResources().getDimension(R.dimen.click_shadow_inset);
        shadowOffsetY = getResources().getDimension(R.dimen.click_shadow_offset_y);
    }

    public void alignWithIcon(BubbleTextView btv, ViewGroup parent) {
        // Starts from btv's position in the coordinates of this view's parent, including the
        // parent's translation.
        float outsetX = (btv.getLeft() + parent.getLeft() - getLeft())
                + parent.getTranslationX();
        float outsetY = (btv.getTop() + parent.getTop() - getTop())
                + parent.getTranslationY();

        // Align the shadow with the icon of btv.
        int viewWidth = btv.getRight() - btv.getLeft();
        int availableWidth = viewWidth - btv.getCompoundPaddingRight() - btv.getCompoundPaddingLeft();

        float iconSize = btv.getIcon().getBounds().width();
        outsetX += btv.getCompoundPaddingLeft() * btv.getScaleX();
        outsetX += (availableWidth - iconSize) * btv.getScaleX() / 2;
        // Scaling about the centre moves the left edge by width*(1-scale)/2; e.g. width 100 at
        // scale 0.8 shifts it by 10.
        outsetX += viewWidth * (1 - btv.getScaleX()) / 2;
        outsetX -= shadowInset;
        setTranslationX(outsetX);

        outsetY += btv.getPaddingTop() * btv.getScaleY();
        outsetY += btv.getHeight() * (1 - btv.getScaleY()) / 2;
        outsetY -= shadowInset;
        setTranslationY(outsetY);
    }

    public void fadeIn() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(2000).setInterpolator(FastBitmapDrawable.pressInterpolator).start();
    }

    public boolean setShadowBitmap(Bitmap shadow) {
        // Compares references, so it redraws and returns true only for a different bitmap
        // instance.
        if (shadow != shadowBitmap) {
            shadowBitmap = shadow;
            invalidate();
            return true;
        }
        return false;
    }

    public int getExtraSize() {
        // Three times the inset, e.g. an inset of 4px gives 12.
        return (int) (shadowInset * 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowBitmap != null) {
            // Draws a faint copy at the origin (alpha 30 of 255) and a darker one lower by
            // shadowOffsetY (alpha 60).
            paint.setAlpha(30);
            canvas.drawBitmap(shadowBitmap, 0, 0, paint);

            paint.setAlpha(60);
            canvas.drawBitmap(shadowBitmap, 0, shadowOffsetY, paint);
        }
    }
}
