package com.example.ramdomwallpapertest.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing and animation of a loading indicator; the target view is redrawn on every animation
 * frame.
 */
public abstract class Indicator {

    public enum IndicatorState {
        START, END, CANCEL
    }

    private View target;
    private ArrayList<ValueAnimator> animators;

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    /** The animators, made once; each must repeat. */
    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public abstract void draw(Canvas canvas, Paint paint);

    public void start() {
        if (animators == null) {
            animators = onCreateAnimators();
            for (ValueAnimator animator : animators) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (target != null) {
                            target.invalidate();
                        }
                    }
                });
            }
        }
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    /** START runs the animation, END stops it at its end, CANCEL stops it where it is. */
    public void setState(IndicatorState state) {
        if (state == IndicatorState.START) {
            start();
        } else if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (state == IndicatorState.END) {
                    animator.end();
                } else {
                    animator.cancel();
                }
            }
        }
    }
}
