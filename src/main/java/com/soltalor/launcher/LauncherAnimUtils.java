package com.soltalor.launcher;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

/** Makes the animators the launcher's views use. */
public class LauncherAnimUtils {
    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    /** A value animator over values, for target (which may be null) to follow. */
    public static ValueAnimator ofFloat(View target, float... values) {
        return ValueAnimator.ofFloat(values);
    }
}
