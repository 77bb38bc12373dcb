package com.midelor.photoframe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Shows one photo that the user drags with one finger and zooms with two. The photo starts
 * centred, scaled to just cover the target (mask) size; getSurfaceViewBitmap returns what the
 * view shows, so the centre of that bitmap is what lies under the centred mask.
 */
public class MySurfaceView extends View {

    public interface ModifyMySurfaceViewListener {
        void onPositionChanged(float x, float y);

        void onBitmapChanged(Bitmap bitmap, Matrix matrix);
    }

    private Bitmap photo;
    private int targetWidth;
    private int targetHeight;
    private float fitScale = 1f;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private BNPoint first;
    private BNPoint second;
    private ModifyMySurfaceViewListener listener;

    public MySurfaceView(Context context) {
        super(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModifyMySurfaceViewListener(ModifyMySurfaceViewListener listener) {
        this.listener = listener;
    }

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    /** Loads the photo (file or content Uri); an unreadable Uri leaves the view empty. */
    public void setImageUri(Uri uri) {
        photo = null;
        if (uri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reset();
        if (listener != null && photo != null) {
            listener.onBitmapChanged(photo, getPhotoMatrix(getWidth(), getHeight()));
        }
    }

    /** Puts the photo back to its starting place: centred and just covering the target size. */
    public void reset() {
        if (photo != null) {
            fitScale = Math.max((float) targetWidth / photo.getWidth(), (float) targetHeight / photo.getHeight());
        }
        scale = fitScale;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    /**
     * The photo as shown, at the view's size (at least the target size); null with no photo.
     */
    public Bitmap getSurfaceViewBitmap() {
        if (photo == null) {
            return null;
        }
        int width = Math.max(getWidth(), targetWidth);
        int height = Math.max(getHeight(), targetHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(photo, getPhotoMatrix(width, height), null);
        return bitmap;
    }

    private Matrix getPhotoMatrix(int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-photo.getWidth() / 2f, -photo.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f + offsetX, height / 2f + offsetY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo != null) {
            canvas.drawBitmap(photo, getPhotoMatrix(getWidth(), getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                first = new BNPoint(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                second = new BNPoint(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (first == null) {
                    break;
                }
                if (second != null && event.getPointerCount() > 1) {
                    // Zoom by the change of the distance between the two fingers.
                    float before = BNPoint.distance(first, second);
                    first.moveTo(event.getX(0), event.getY(0));
                    second.moveTo(event.getX(1), event.getY(1));
                    if (before > 0) {
                        scale *= BNPoint.distance(first, second) / before;
                    }
                } else {
                    first.moveTo(event.getX(0), event.getY(0));
                    offsetX += first.x - first.prevX;
                    offsetY += first.y - first.prevY;
                    if (listener != null) {
                        listener.onPositionChanged(offsetX, offsetY);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                second = null;
                first = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                first = null;
                second = null;
                break;
        }
        return true;
    }
}
