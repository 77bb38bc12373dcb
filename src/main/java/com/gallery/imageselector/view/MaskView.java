package com.gallery.imageselector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the crop mask half-see-through over the photo, centred in the view, so the user sees
 * which part of the photo the crop cuts away.
 */
public class MaskView extends View {
    private final Paint paint = new Paint();
    private Bitmap maskBitmap;

    public MaskView(Context context) {
        super(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * top is the frame image's top. The mask is always drawn centred, where the crop takes its
     * window from, and the frame image is centred too, so top is not needed.
     */
    public void setMaskBitmap(Bitmap bitmap, int top) {
        maskBitmap = bitmap;
        paint.setAlpha(160);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, (getWidth() - maskBitmap.getWidth()) / 2f,
                    (getHeight() - maskBitmap.getHeight()) / 2f, paint);
        }
    }
}
