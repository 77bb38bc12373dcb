/*
 * Draws a white progress bar as a filled rectangle from the left edge, whose width grows with the
 * current step. QuickSettingActivity sets the count and the step, then calls invalidate.
 */
package com.soltalor.launcher.quicksetting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressRectView extends View {

    private Paint paint;
    private int count = 4;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int curStep = 0;

    public ProgressRectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into count+1 equal integer slices and step+1 of them are filled.
        // Width 1000 with count 4 gives 200 per slice: 200 at step 0 and 1000 at step 4. A count
        // of -1 divides by zero.
        canvas.drawRect(0, 0, viewWidth / (count + 1) * (curStep + 1), viewHeight, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Neither setter redraws, so callers must invalidate afterwards.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
    }
}
