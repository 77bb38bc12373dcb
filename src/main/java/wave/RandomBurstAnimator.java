/*
 * Spreads items across the width in columns picked by mode and keeps them rocking, with alpha
 * fixed at 1. start records the current position before each run, and isFinished compares against
 * that record. Once a run moved more than 2 units on either axis, the size of the move becomes
 * scale. The next randomizeDuration uses scale to shorten the following run. The run repeats on a
 * linear path without drift.
 */
package wave;

import android.view.animation.LinearInterpolator;

import y6.MultiStepInterpolator;
import y6.ShakeInterpolator;

public class RandomBurstAnimator extends WaveAnimator {

    /**
     * The 10 only holds until the constructor replaces it with the number of duplicate indices.
     * randomizeStart treats it as the column count.
     */
    private int stepCount = 10;
    private float lastX;
    private float lastY;
    /**
     * Scale starts at 1, so the first duration falls anywhere in [5000, 8000).
     */
    private float scale = 1f;

    protected RandomBurstAnimator(int[] x, int[] y, int[] stepSizes, int count, int[] duplicateIndices, boolean useOffscreen) {
        super(x, y, stepSizes, count, duplicateIndices, useOffscreen);
        stepCount = duplicateIndices.length;
    }

    @Override
    protected void initInterpolators() {
        positionInterpolator = new LinearInterpolator();
        rotationInterpolator = new LinearInterpolator();
        scaleInterpolator = new LinearInterpolator();

        mainInterpolator = new MultiStepInterpolator(0f, -1f, 0f, 1f, 0f);
        alphaInterpolator = new ShakeInterpolator(1f / 8);
    }

    @Override
    protected boolean isRepeating() {
        return true;
    }

    @Override
    protected boolean isAtLeftEdge() {
        // These modes report the left edge. The set is fixed and does not follow the column
        // placement in randomizeStart.
        return mode == 1 || mode == 3 || mode == 7 || mode == 9 || mode == 11 || mode == 17 || mode == 19
                || mode == 13 || mode == 14 || mode == 15;
    }

    @Override
    protected boolean skipsDrift() {
        return true;
    }

    @Override
    protected boolean usesLinearPath() {
        return true;
    }

    @Override
    protected boolean isFinished() {
        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);

        // Both time and movement must pass. A run that barely moved keeps going past its duration
        // until it travels more than 2 units.
        boolean finished = elapsed > duration && (dx > 2 || dy > 2);

        if (finished) {
            // The larger axis move is halved. A move of 40 units gives scale 20.
            scale = Math.max(dx, dy) / 2;
        }

        return finished;
    }

    @Override
    protected void randomizeDuration() {
        // A larger move gives a shorter spread. With scale 20 the duration is 5000 plus at most
        // 149.95, and since scale exceeds 1 after any finish, the result stays below 8000.
        duration = (int) (1f / scale * RANDOM.nextInt(3000) + 5000f);
    }

    @Override
    protected void updateDeltas() {
        // Each delta is the gap within one start pair. With the values resetMotion sets, these
        // come to 0, 0 and 1.
        deltaA = startA - startB;
        deltaB = startC - startD;
        deltaC = startE - startF;
    }

    @Override
    protected void resetMotion() {
        startA = 0;
        startB = 0;

        startD = startC = toSpan(randomDistanceY());

        startF = 0;
        startE = 1;
    }

    @Override
    protected void updateSegment() {
        // The step height is height divided by a per-mode factor. With height 1920, mode 0 gives
        // 768 and mode 6 gives 240. Modes 10 to 13 leave stepX unchanged.
        switch (mode) {
            case 0:
            case 9:
            case 19:
                stepX = (int) (height / 2.5f);
                break;
            case 1:
            case 18:
                stepX = (int) (height / 4f);
                break;
            case 6:
                stepX = (int) (height / 8f);
                break;
            case 2:
            case 7:
                stepX = (int) (height / 5f);
                break;
            case 15:
                stepX = (int) (height / 7.8f);
                break;
            case 3:
            case 5:
            case 16:
                stepX = (int) (height / 6f);
                break;
            case 4:
            case 14:
                stepX = (int) (height / 7f);
                break;
            case 8:
                stepX = (int) (height / 3f);
                break;
            case 17:
                stepX = (int) (height / 5.1f);
                break;
        }
    }

    @Override
    protected void randomizeStart() {
        if (mode == 0) {
            originX = targetX = -halfWidth + toRange(randomDistanceX()) / 2;
        } else if (mode == stepCount - 1) {
            originX = targetX = halfWidth - toRange(randomDistanceX());
        } else {
            int centerRow = stepCount / 2;
            // Middle columns are spaced evenly about the centre. With stepCount 20, centerRow is
            // 10, so mode 5 starts at -0.5 * halfWidth and mode 15 at +0.5 * halfWidth.
            originX = targetX = halfWidth * (mode - centerRow) / centerRow;
        }

        // Origin and target coincide on both axes, so the placement itself does not move the item.
        originY = targetY = halfHeight - toSpan(randomDistanceY());
    }

    @Override
    protected void updateAlpha() {
        alpha = 1f;
    }

    @Override
    protected void randomizeScale() {
    }

    @Override
    public void start(float[] transforms) {
        // The position is recorded before super.start, so it holds where the item stood when this
        // run began.
        lastX = currentX;
        lastY = currentY;

        super.start(transforms);
    }

    @Override
    protected void updateRotation() {
        // Each mode scales the curve by its own signed amplitude, up to 9 degrees. Mode 9 has no
        // case and keeps its previous rotation.
        switch (mode) {
            case 0:
                rotation = 8 * mainInterpolator.getInterpolation(time);
                break;
            case 1:
            case 12:
            case 16:
                rotation = -5 * mainInterpolator.getInterpolation(time);
                break;
            case 2:
            case 10:
            case 14:
                rotation = 7 * mainInterpolator.getInterpolation(time);
                break;
            case 3:
            case 8:
            case 15:
                rotation = -7 * mainInterpolator.getInterpolation(time);
                break;
            case 4:
            case 11:
            case 13:
            case 18:
                rotation = -4 * mainInterpolator.getInterpolation(time);
                break;
            case 5:
            case 17:
                rotation = 9 * mainInterpolator.getInterpolation(time);
                break;
            case 6:
                rotation = -3 * mainInterpolator.getInterpolation(time);
                break;
            case 7:
            case 19:
                rotation = 6 * mainInterpolator.getInterpolation(time);
                break;
        }
    }

    @Override
    protected void resetScale() {
        scaleFactor = 1;
    }
}
