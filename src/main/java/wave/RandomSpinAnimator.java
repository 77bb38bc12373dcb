/*
 * Sends an item from one random height to another over 5 to 10 seconds. It turns it with random
 * spin, gives it a random uniform size and fades alpha along a shake curve. Several overrides only
 * defer to WaveAnimator. The run ends once elapsed reaches duration.
 */
package wave;

import y6.ShakeInterpolator;

public class RandomSpinAnimator extends WaveAnimator {

    protected RandomSpinAnimator(int[] x, int[] y, int[] stepSizes) {
        super(x, y, stepSizes);
    }

    @Override
    protected boolean hasRandomSpin() {
        return true;
    }

    @Override
    protected boolean isFinished() {
        return elapsed >= duration;
    }

    @Override
    protected void resetAngle() {
        super.resetAngle();
    }

    @Override
    protected void resetRotation() {
        super.resetRotation();
    }

    @Override
    protected void randomizeScale() {
        // One draw sets both axes, so the size stays uniform, between 0.3 and just under 1.0.
        scaleX = scaleY = (RANDOM.nextFloat() * 0.7f) + 0.3f;
    }

    @Override
    protected void resetSpeed() {
        super.resetSpeed();
    }

    @Override
    protected void randomizeVelocity() {
        // Each end of the vertical path is drawn on its own, uniformly in [-halfHeight,
        // halfHeight).
        originY = (RANDOM.nextFloat() * 2 - 1) * halfHeight;
        targetY = (RANDOM.nextFloat() * 2 - 1) * halfHeight;
    }

    @Override
    protected void updateAlpha() {
        alpha = alphaInterpolator.getInterpolation(time);
    }

    @Override
    protected void initInterpolators() {
        super.initInterpolators();
        // Only alpha is replaced here, after the base class has set the other curves.
        alphaInterpolator = new ShakeInterpolator(1f / 8);
    }

    @Override
    protected void initDurations() {
        minDuration = 5000;
        maxDuration = 10000;
    }
}
