/*
 * Moves an item in a straight line from a random point on the left or top border toward positive x
 * and negative y, at a fixed 40 degree slope, while a shake curve drives its alpha. computeRadius
 * sets the travel length that randomizeStart reads to place the target, so the target sits on the
 * origin if randomizeStart runs first. A run ends when its time is up or when the item passes ten
 * percent beyond the right or bottom border.
 */
package wave;

import android.view.animation.LinearInterpolator;

import y6.ShakeInterpolator;

public class DiagonalDriftAnimator extends WaveAnimator {

    private final float orbitRadius = 40;
    private boolean flipped;
    /**
     * The travel length is the full frame diagonal. For example, with halves 540 and 960,
     * sqrt(540² + 960²) ≈ 1101.5, which doubles to about 2203.
     */
    private float radius;

    protected DiagonalDriftAnimator(int[] x, int[] y, int[] stepSizes) {
        super(x, y, stepSizes);
    }

    @Override
    protected boolean isFinished() {
        // The exit bounds lie ten percent past the half extents. With halfWidth 540, the run ends
        // once posX exceeds 594, even if time remains.
        return elapsed >= duration || posX > halfWidth * 1.1f || posY < -halfHeight * 1.1f;
    }

    @Override
    protected void updateDeltas() {
        deltaA = RANDOM.nextFloat();
        deltaB = RANDOM.nextFloat();
        deltaC = RANDOM.nextFloat();
    }

    @Override
    protected void resetRotation() {
        maxSpeed = 0f;
        spinAmount = RANDOM.nextFloat() * 360 * 8;
    }

    @Override
    protected void randomizeStart() {
        flipped = RANDOM.nextBoolean();

        // When flipped, the item starts on the left border at a random height. Otherwise it starts
        // on the top border at a random x in [-halfWidth, halfWidth).
        originX = flipped ? -halfWidth : (RANDOM.nextFloat() * 2 - 1) * halfWidth;
        originY = flipped ? (RANDOM.nextFloat() * 2 - 1) * halfHeight : halfHeight;

        // 0.6981317007977318 rad = 40 degrees
        targetX = originX + (float) (radius * Math.cos(0.6981317007977318));
        targetY = originY - (float) (radius * Math.sin(0.6981317007977318));

        // One draw sets both spans, so they are always equal.
        spanX = spanY = randomBetween(0, maxRandom);
    }

    @Override
    protected void randomizeScale() {
    }

    @Override
    protected void updateAlpha() {
        alpha = alphaInterpolator.getInterpolation(time);
    }

    @Override
    protected void updateRotation() {
        super.updateRotation();
    }

    @Override
    protected void resetScale() {
        scaleFactor = 1;
    }

    @Override
    protected void computeRadius() {
        super.computeRadius();
        radius = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight) * 2.0f;
    }

    @Override
    protected void initInterpolators() {
        positionInterpolator = new LinearInterpolator();
        rotationInterpolator = new LinearInterpolator();
        spinInterpolator = positionInterpolator;
        scaleInterpolator = new LinearInterpolator();
        mainInterpolator = new LinearInterpolator();

        alphaInterpolator = new ShakeInterpolator(1f / 8);
    }

    @Override
    protected void initDurations() {
        minDuration = 8000;
        maxDuration = 16000;
    }
}
