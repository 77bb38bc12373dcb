/*
 * bitmap and cropRect are kept in bitmap pixels. Drawing and touch both convert through the image
 * matrix that FIT_CENTER sets, so the window stays on the same part of the image at any view size.
 * Setting the bitmap, the ratio or the fixed flag rebuilds the window through resetCropRect and
 * discards any drag. Without a fixed ratio the window covers the whole image. Drags are clamped so
 * the window stays inside the bitmap, and getCroppedImage copies the pixels under it.
 */
package com.welrovan.lib.theme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image fitted to the view with a crop window over it. With a fixed aspect ratio the
 * window is the largest of that ratio that fits the image, centred; dragging moves it. The part of
 * the image under the window is getCroppedImage.
 */
public class CropImageView extends AppCompatImageView {
    private Bitmap bitmap;
    /**
     * The ratio stays 1:1 until setAspectRatio is given positive values.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private int guidelines;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER makes the image matrix a plain scale and offset, which windowOnScreen and the
        // drag handler both use.
        setScaleType(ScaleType.FIT_CENTER);
        // Shade outside the window: black at alpha 0x99, about 60 percent opaque.
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Rejecting zero keeps the ratio division in resetCropRect from dividing by zero.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropRect();
    }

    /** 0 draws no guidelines, otherwise the window is split in thirds. */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // Example: a 4000x3000 bitmap at 9:16 has ratio 0.5625. 4000/3000 is 1.33, which is
            // wider, so w becomes 3000 x 0.5625 = 1687.5 and the window spans x 1156.25 to 2843.75
            // at full height.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2f;
        float top = (bitmap.getHeight() - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The crop window in bitmap pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        // Each edge is rounded to the nearest pixel, so the result can differ from cropRect by up
        // to half a pixel per side.
        cropRect.round(rect);
        return rect;
    }

    /** The image under the crop window, or null without an image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        // Clipping keeps createBitmap inside the source after rounding. The minimum of 1 avoids a
        // zero width or height, which createBitmap rejects.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
    }

    private RectF windowOnScreen() {
        RectF rect = new RectF(cropRect);
        // The image matrix maps bitmap pixels into the content area and leaves out padding, so
        // padding is added afterwards.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF window = windowOnScreen();
        // Four bands shade everything outside the window: full width above and below, then the two
        // sides between them, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), window.top, shade);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shade);
        canvas.drawRect(window, border);
        if (guidelines != 0) {
            // Lines at one and two thirds of the window in each direction.
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3f;
                float y = window.top + window.height() * i / 3f;
                canvas.drawLine(x, window.top, x, window.bottom, border);
                canvas.drawLine(window.left, y, window.right, y, border);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap, touches fall through to the default ImageView handling.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Consuming DOWN is what lets the view receive the MOVE events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix inverse = new Matrix();
                // The screen movement is mapped back through the inverse matrix so it is measured
                // in bitmap pixels; mapVectors ignores translation, leaving only the scale.
                getImageMatrix().invert(inverse);
                float[] delta = {event.getX() - lastX, event.getY() - lastY};
                inverse.mapVectors(delta);
                // Clamp example: with cropRect.left at 10 and a drag of -25 bitmap pixels, dx
                // becomes -10 and the window stops at the left edge.
                float dx = Math.max(-cropRect.left, Math.min(delta[0], bitmap.getWidth() - cropRect.right));
                float dy = Math.max(-cropRect.top, Math.min(delta[1], bitmap.getHeight() - cropRect.bottom));
                cropRect.offset(dx, dy);
                // The last point updates even when the move was clamped, so dragging back moves
                // the window at once instead of first undoing the overshoot.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
