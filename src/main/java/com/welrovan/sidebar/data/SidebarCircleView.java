/*
 * Draws a circular progress ring: a full background circle, then an arc that starts at the top and
 * spans percent of 360 degrees. An optional bitmap is scaled into the middle. The arc color comes
 * from the first threshold that percent does not exceed. setPercent clamps the value and redraws,
 * while setColorStops and setCenterIcon take effect on the next redraw.
 */
package com.welrovan.sidebar.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.midelor.util.Utilities;

import java.util.HashMap;

public class SidebarCircleView extends View {

    /**
     * Static, so all instances share it, and each construction overwrites it with 3dp converted
     * for that context's display.
     */
    private static float strokeInset;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();
    private float percent = 0.5f;
    private Bitmap centerIcon = null;
    /**
     * Empty by default, so the color loop runs zero times and the arc keeps its default color.
     */
    private float[] thresholds = new float[]{};
    /**
     * Keys must equal the Float values in thresholds, because the lookup boxes thresholds[i].
     */
    private HashMap colorStops = new HashMap();

    public SidebarCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SidebarCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag so that onDraw is called.
        setWillNotDraw(false);
        strokeInset = Utilities.dpToPx(3, context.getResources().getDisplayMetrics());

        paint.setStrokeWidth(strokeInset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColorStops(float[] thresholds, HashMap colorStops) {
        this.thresholds = thresholds;
        this.colorStops = colorStops;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        // Only the width is used: the ring is drawn in a width-by-width square, so the radius is
        // half the width.
        int r = width / 2;

        if (width <= 0) {
            return;
        }

        paint.setColor(0xFFDCDDDF);
        // Subtracting the stroke width from the radius keeps the stroke inside the view edges.
        canvas.drawCircle(r, r, r - strokeInset, paint);

        paint.setColor(0xFF33A0FF);

        // the arc takes the color of the first threshold the percent does not exceed
        if (colorStops.size() == thresholds.length) {
            // The loop runs only when the map size matches the threshold count. With thresholds
            // {0.6, 0.8, 1} and percent 0.7, it skips 0.6 and takes the color for 0.8. A threshold
            // with no color entry is passed over and the next one is tried.
            for (int i = 0; i < thresholds.length; i++) {
                if (percent <= thresholds[i]) {
                    Integer color = (Integer) colorStops.get(thresholds[i]);

                    if (color != null) {
                        paint.setColor(color);
                        break;
                    }
                }
            }
        }

        // The arc bounds are inset by strokeInset on every side, and the bottom edge also comes
        // from the width, so the box stays square.
        float rr = width - strokeInset;
        float h2 = rr;
        RectF rectF = new RectF(strokeInset, strokeInset, rr, h2);

        // -90 starts the arc at twelve o'clock; percent 0.25 sweeps 90 degrees clockwise.
        canvas.drawArc(rectF, -90, 360 * percent, false, paint);

        if (centerIcon != null) {
            Rect inset = new Rect(0, 0, width, width);

            // Insets by 30% of the width on each side, so the icon fills the middle 40%; a width
            // of 100 gives the rect 30..70.
            inset.inset((int) (width * 0.3f), (int) (width * 0.3f));

            canvas.drawBitmap(centerIcon, null, inset, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCenterIcon(Bitmap bitmapDrawable) {
        this.centerIcon = bitmapDrawable;
    }

    public void setPercent(float p) {
        // Clamps to [0, 1], so 1.3 becomes 1 and -0.2 becomes 0. invalidate then schedules onDraw.
        this.percent = Math.min(1, Math.max(0, p));
        invalidate();
    }
}
