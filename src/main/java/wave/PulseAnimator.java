/*
 * Holds an item near the right side of the frame at seven tenths of halfHeight, letting it bob
 * slightly and rock under two multi-step curves. The run ends once elapsed exceeds duration, and
 * the duration bounds are 8000 and 10000. Drift is skipped, so the position comes only from
 * updatePosition.
 */
package wave;

import android.view.animation.LinearInterpolator;

import y6.MultiStepInterpolator;

public class PulseAnimator extends WaveAnimator {

    protected PulseAnimator(int[] x, int[] y, int[] stepSizes) {
        super(x, y, stepSizes);
    }

    @Override
    protected boolean isInterior() {
        return true;
    }

    @Override
    protected boolean isFinished() {
        return elapsed > duration;
    }

    @Override
    protected void resetMotion() {
        // Both paired start values on each axis are set equal, with the y pair shrunk to 80
        // percent.
        startA = startB = toRange(randomDistanceX());

        startC = startD = 0.8f * toRange(randomDistanceY());

        startF = 0;
        startE = 1;
    }

    @Override
    protected void updateStepCount() {
        // The step is 17 percent of the width, so a 1080-wide frame gives 183.6, truncated to 183.
        stepY = (int) (0.17f * width);
    }

    @Override
    protected void resetRotation() {
        maxSpeed = 5f;
    }

    @Override
    protected void updateRotation() {
        // The 5 set in resetRotation scales the mainInterpolator output, so the tilt is maxSpeed
        // times the curve value at this time.
        rotation = maxSpeed * mainInterpolator.getInterpolation(time);
    }

    @Override
    protected void updatePosition() {
        posX = halfWidth - toRange(randomDistanceX());
        // The bob is tiny. With halfHeight 960, posY stays at 672 plus 4.8 per unit of
        // rotationInterpolator output.
        posY = halfHeight * 0.7f + rotationInterpolator.getInterpolation(time) * halfHeight * 0.005f;
    }

    @Override
    protected void resetScale() {
        scaleFactor = 1;
    }

    @Override
    protected void initInterpolators() {
        positionInterpolator = new LinearInterpolator();
        rotationInterpolator = new MultiStepInterpolator(0f, 1f, 0f, 1f, 0f, 1f, 0f);

        // The scale and spin curves share the same linear instance as position.
        scaleInterpolator = spinInterpolator = positionInterpolator;
        mainInterpolator = new MultiStepInterpolator(0f, 1f, 0f, 1f, 0f);
    }

    @Override
    protected void initDurations() {
        maxDuration = 10000;
        minDuration = 8000;
    }

    @Override
    protected boolean skipsDrift() {
        return true;
    }
}
