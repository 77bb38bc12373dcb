package com.soltalor.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The picture of the dragged item that follows the finger in the drag layer. It sits at the
 * drag layer's top-left and is moved by its translation, so that the touch point stays at
 * (registrationX, registrationY) inside it.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private final DragLayer dragLayer;
    private boolean hasDrawn = false;

    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
            float initialScale) {
        super(launcher);
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        dragLayer = launcher.getDragLayer();
        setScaleX(initialScale);
        setScaleY(initialScale);
        int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        hasDrawn = true;
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }

    /** Whether the view has been drawn once, so a drop can animate it. */
    public boolean hasDrawn() {
        return hasDrawn;
    }

    public int getRegistrationX() {
        return registrationX;
    }

    public int getRegistrationY() {
        return registrationY;
    }

    /** Adds the view to the drag layer under the touch point. */
    public void show(int touchX, int touchY) {
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.customPosition = true;
        dragLayer.addView(this, lp);
        move(touchX, touchY);
    }

    /** Follows the touch point, in drag layer pixels. */
    public void move(int touchX, int touchY) {
        setTranslationX(touchX - registrationX);
        setTranslationY(touchY - registrationY);
    }

    public void remove() {
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }
}
