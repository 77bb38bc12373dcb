/*
 * Vertical slider drawn as a rounded track, a filled part from the thumb down to the bottom, and a
 * white dot. onMeasure turns progress, 0 at the bottom to 100 at the top, into the thumb position,
 * and touches turn the finger position back into progress; progress is 50 when the attribute is
 * missing.
 */
package com.example.ramdomwallpapertest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.ramdomwallpapertest.utils.Paleta;

import java.util.List;

import geometry.PaletteRegistry;
import geometry.ScreenMetrics;

import app.effects.WindowUtils;

import res.ResourceIds;

public class VerticalColorSeekBar extends View {
    private int trackColor;
    private int progressColor;
    private float progress;
    private float barWidth;
    private float defaultHeight;

    private Paint paint = new Paint();
    private float maxValue = 100;
    private float maxProgress;

    public VerticalColorSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIds.VerticalColorSeekBar, 0, 0);
        progress = a.getDimension(ResourceIds.VerticalColorSeekBar_progress, 50.f);
        trackColor = a.getColor(ResourceIds.VerticalColorSeekBar_trackColor, 0xFF888888);
        progressColor = a.getColor(ResourceIds.VerticalColorSeekBar_progressColor, 0xFFFF0000);
        // The defaults of 22 and 100 are raw pixels, since getDimension returns its default
        // unconverted.
        barWidth = a.getDimension(ResourceIds.VerticalColorSeekBar_barWidth, 22.f);
        defaultHeight = a.getDimension(ResourceIds.VerticalColorSeekBar_defaultHeight, 100.f);
        a.recycle();
    }

    private float barLeft, barTop, barRight, barBottom;
    private float cornerRadius;

    /**
     * Top of the filled part in pixels; 0 means full and maxProgress means empty.
     */
    private float thumbY;
    private float thumbX;
    private float trackBottom;
    private float progressTop;

    public void setOnColorStateChangeListener(OnColorStateChangeListener listener) {

    }

    private void drawTrack(Canvas canvas) {
        RectF geometry = new RectF(barLeft, barTop, barRight, barBottom);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);

        List<Paleta> paletaList = PaletteRegistry.getPalettes();
        Paleta paleta = paletaList.get(0);
        paleta.getColors();
        canvas.drawRoundRect(geometry, cornerRadius, cornerRadius, paint);
    }

    /**
     * Uses its own Paint, so the shared paint's state does not matter here. The dot sits 11dp
     * below thumbY with a 5dp radius.
     */
    private void drawThumb(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawCircle( thumbX ,thumbY + ScreenMetrics.dpToPx(getContext(), 11.0F),
                ScreenMetrics.dpToPx(getContext(), 5.0F),paint);
    }

    private void drawProgress(Canvas canvas) {
        // Filling from thumbY to the bottom makes the coloured part grow upward as progress rises.
        RectF geometry = new RectF(barLeft, thumbY, barRight, barBottom);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        canvas.drawRoundRect(geometry, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScreenMetrics.getScreenHeight(getContext());
        this.drawTrack(canvas);
        this.drawProgress(canvas);
        this.drawThumb(canvas);
        // Each draw method sets colour and style itself before drawing, so resetting the shared
        // paint here leaves nothing for the next frame to depend on.
        paint.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(widthMeasureSpec, getMeasuredHeight());
            cornerRadius = ScreenMetrics.dpToPx(getContext(), 11.0F);
            barLeft = (getMeasuredWidth() - barWidth) / 2;
            barRight = barLeft + barWidth;
            barTop = 0;
            barBottom = getMeasuredHeight();
            trackBottom = barBottom - barTop;
            // The usable travel is the height less one bar width, which leaves room at the bottom.
            maxProgress = trackBottom - barWidth;
            thumbX = barRight - (barWidth / 2);
            // Inverse of the touch formula: with a 300px height and a 22px width, maxProgress is
            // 278, and progress 50 puts the thumb at 139.
            thumbY = (float) (maxProgress * (1 - 0.01 * progress));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowUtils.setTouching(getContext(), true);

        // The finger position is clamped to the range 0 to height minus bar width before progress
        // is worked out.
        thumbY = Math.min(event.getY(), barBottom - barWidth);
        thumbY = Math.max(thumbY, 0);
        // With the same 300px and 22px figures, a touch at 139 gives (300 - 139 - 22) / 278 * 100
        // = 50; the top gives 100 and the clamped bottom gives 0.
        progress = ((trackBottom - thumbY) - barWidth) / maxProgress * 100;

        int actionMasked = event.getAction();
        // ACTION_MOVE and ACTION_UP redraw. Down changes progress without invalidating.
        if (actionMasked == MotionEvent.ACTION_UP) {
            //放开停止滚动
            invalidate();
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            invalidate();
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setColor(int color) {
        // The new colour appears on the next redraw; this method does not trigger one.
        progressColor = color;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // thumbY is only recomputed in onMeasure, so a layout pass is needed to move the thumb.
        requestLayout();
    }

    public interface OnColorStateChangeListener {

    }
}
