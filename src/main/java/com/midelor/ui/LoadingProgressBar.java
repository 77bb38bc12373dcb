/*
 * A frame view holding three dots and a text label from the loading_dots layout. The dots pulse in
 * a staggered wave while loading. startLoading builds and starts a fresh AnimatorSet, and any
 * earlier set is cancelled first. stopLoading cancels the set, which leaves each dot at whatever
 * scale it had reached. setLoadingTextViewColor tints the label and all three dot backgrounds with
 * one color.
 */
package com.midelor.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelor.R;

public class LoadingProgressBar extends FrameLayout {

    private LayoutInflater inflater;
    private LinearLayout rootView;

    private AnimatorSet animatorSet;
    private ObjectAnimator currentAnimator;
    private TextView loadingText;

    private View dot1;
    private View dot2;
    private View dot3;

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // A null parent means the root's layout attributes are not applied; addView below gives it
        // default frame parameters.
        rootView = (LinearLayout) inflater.inflate(R.layout.loading_dots, null);
        dot1 = rootView.findViewById(R.id.S);
        dot2 = rootView.findViewById(R.id.G0);
        dot3 = rootView.findViewById(R.id.I0);
        loadingText = rootView.findViewById(R.id.N);

        addView(rootView);
    }

    private ObjectAnimator createScaleXAnimator(View view, ObjectAnimator lastAnimator) {

        // Shrinks from full size to nothing in 500 ms, then reverses back, repeating forever; the
        // second argument is not read.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f,
                0f);
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setDuration(500);

        return scaleXAnimator;
    }

    private ObjectAnimator createScaleYAnimator(View view, ObjectAnimator lastAnimator) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f,
                0f);
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setDuration(500);

        return scaleYAnimator;
    }

    /**
     * Each dot gets a scaleX and a scaleY animator of the same timing, so it shrinks evenly. Every
     * play() call adds an animator that starts together with the set, so only the start delays of
     * 0, 200 and 400 ms stagger the dots into a wave.
     */
    private void startAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
            currentAnimator = null;
        }
        animatorSet = new AnimatorSet();

        currentAnimator = createScaleXAnimator(dot1, currentAnimator);
        animatorSet.play(currentAnimator);
        currentAnimator = createScaleYAnimator(dot1, currentAnimator);
        animatorSet.play(currentAnimator);

        currentAnimator = createScaleXAnimator(dot2, currentAnimator);
        currentAnimator.setStartDelay(200);
        animatorSet.play(currentAnimator);
        currentAnimator = createScaleYAnimator(dot2, currentAnimator);
        currentAnimator.setStartDelay(200);
        animatorSet.play(currentAnimator);

        currentAnimator = createScaleXAnimator(dot3, currentAnimator);
        currentAnimator.setStartDelay(400);
        animatorSet.play(currentAnimator);
        currentAnimator = createScaleYAnimator(dot3, currentAnimator);
        currentAnimator.setStartDelay(400);
        animatorSet.play(currentAnimator);

        animatorSet.start();

    }

    public void startLoading() {
        startAnimation();
    }

    /**
     * Does nothing when no animation is running.
     */
    public void stopLoading() {
        if (animatorSet != null) {
            animatorSet.cancel();
            currentAnimator = null;
            animatorSet = null;

        }
    }

    public void setLoadingTextViewColor(int color) {
        if (loadingText != null) {
            loadingText.setTextColor(color);

        }

        if (dot1 != null) {
            Drawable dot1drawable = dot1.getBackground();
            // SRC_ATOP paints the color only where the drawable is opaque, so each dot keeps its
            // shape.
            dot1drawable.setColorFilter(color, Mode.SRC_ATOP);
            dot1.setBackgroundDrawable(dot1drawable);
        }

        if (dot2 != null) {
            Drawable dot2drawable = dot2.getBackground();
            dot2drawable.setColorFilter(color, Mode.SRC_ATOP);
            dot2.setBackgroundDrawable(dot2drawable);
        }
        if (dot3 != null) {
            Drawable dot3drawable = dot3.getBackground();
            dot3drawable.setColorFilter(color, Mode.SRC_ATOP);
            dot3.setBackgroundDrawable(dot3drawable);
        }

    }

}
