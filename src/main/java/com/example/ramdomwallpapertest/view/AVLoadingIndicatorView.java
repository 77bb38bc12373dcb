/*
 * Custom view that hands all drawing and animation to an IndicatorAnimator bound to itself,
 * painting with a white anti-aliased fill. The started flag ties the indicator's start to the
 * first layout, or to a re-attach while visible; detaching sets it to CANCEL and clears the flag,
 * and visibility changes switch it between END and START. Without an exact size it asks for a 45dp
 * square.
 */
package com.example.ramdomwallpapertest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import widget.IndicatorAnimator;

public class AVLoadingIndicatorView extends View {
  Indicator indicator;
  Paint paint;

  int color;

  private boolean started;

  public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint(attrs, 0);
  }

  public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint(attrs, defStyleAttr);
  }

  private void initIndicator() {
    // setTarget links the indicator back to this view; start, draw and setState all go through
    // this one instance, which initPaint creates from both constructors.
    indicator =  new IndicatorAnimator();
    indicator.setTarget(this);
  }

  private int dpToPx(int value) {
    // The multiply happens before the cast, so density 2.625 and 45dp give 118px.
    return (int) (getContext().getResources().getDisplayMetrics().density * value);
  }

  private void initPaint(AttributeSet attrs, int defStyleAttr) {
    color = Color.WHITE;

    paint = new Paint();
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);

    initIndicator();
  }


  /**
   * EXACTLY uses the given size, AT_MOST caps the default at the limit and UNSPECIFIED takes the
   * default; a 118px default under AT_MOST 100px yields 100px.
   */
  private int measureDimension(int defaultSize, int measureSpec) {
    int specType = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    int size =
        specType == MeasureSpec.EXACTLY ? specSize : specType == MeasureSpec.AT_MOST ? Math.min(
            defaultSize, specSize) : defaultSize;
    return size;
  }

  void startIndicator() {
      indicator.start();

  }

  void drawIndicator(Canvas canvas) {
      indicator.draw(canvas, paint);

  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A view added back after a detach keeps its frame, so no onLayout follows; restart here.
    if (!started && getVisibility() == VISIBLE) {
      started = true;
      startIndicator();
    }
  }

  /**
   * Clearing started lets the next attach or layout start the indicator again.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
      indicator.setState(Indicator.IndicatorState.CANCEL);
      started = false;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawIndicator(canvas);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // The flag makes the indicator start once, on the first layout after attach, not on every relayout.
    if (!started) {
      started = true;
      startIndicator();
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredWidth = dpToPx(45);
    int desiredHeight = dpToPx(45);

    int width = measureDimension(desiredWidth, widthMeasureSpec);
    int height = measureDimension(desiredHeight, heightMeasureSpec);

    setMeasuredDimension(width, height);
  }

  /**
   * Acts only on a real change, so repeated calls with the same value send no extra state to the
   * indicator.
   */
  @Override public void setVisibility(int v) {
    if (getVisibility() != v) {
      super.setVisibility(v);

      if (v == GONE || v == INVISIBLE) {
          indicator.setState(Indicator.IndicatorState.END);
      } else {
          indicator.setState(Indicator.IndicatorState.START);
      }
    }
  }
}
