/*
 * Walks an item around the frame border on a wall-clock cycle and pulls it inward from the border
 * by random amounts. Each isFinished call advances the clock and recomputes dirX and dirY, the
 * current border point. updatePosition, the edge queries and updateStatus all read that point, so
 * they see the point from the latest isFinished call. The mode, 0 to 3, sets the starting offset
 * along the border, the step sizes and the rotation amplitude.
 */
package wave;

import android.view.animation.LinearInterpolator;

import y6.MultiStepInterpolator;

public class TimedTriangleAnimator extends WaveAnimator {

    private long startTime = 0;
    /**
     * The border walk takes one hour of wall time per lap and is separate from the fixed 8000 ms
     * run duration.
     */
    private long durationMs = 3600000L;

    private float progress;
    private float dirX;
    private float dirY;

    protected TimedTriangleAnimator(int[] x, int[] y, int[] stepSizes, int count, int[] duplicateIndices, boolean useOffscreen) {
        super(x, y, stepSizes, count, duplicateIndices, useOffscreen);
    }

    @Override
    protected void initInterpolators() {
        LinearInterpolator interpolator = new LinearInterpolator();
        positionInterpolator = interpolator;
        rotationInterpolator = interpolator;
        scaleInterpolator = interpolator;
        alphaInterpolator = interpolator;

        mainInterpolator = new MultiStepInterpolator(-1f, 1f, -1f, -1f, -1f);
    }

    @Override
    protected void initDurations() {
        minDuration = 8000;
        maxDuration = 8000;
    }

    @Override
    protected boolean isRepeating() {
        return true;
    }

    @Override
    protected boolean isInterior() {
        // The item counts as interior everywhere except the left and right borders, including on
        // the top and bottom ones.
        return dirX != halfWidth && dirX != -halfWidth;
    }

    @Override
    protected boolean skipsDrift() {
        switch (mode) {
            case 0:
            case 1:
                return true;
            default:
                return super.skipsDrift();
        }
    }

    @Override
    protected boolean isAtLeftEdge() {
        return dirX == -halfWidth;
    }

    @Override
    protected boolean isAtTopEdge() {
        return dirY == halfHeight;
    }

    @Override
    protected boolean isFinished() {
        // The clock starts on the first call and again on the first call after a lap ends.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // After 30 minutes, progress is 0.5, which moves the point half the perimeter.
        progress = (float) (System.currentTimeMillis() - startTime) / durationMs;

        if (progress > 1) {
            startTime = 0;
            progress = 0;
        }

        updateDirection();

        return elapsed >= duration;
    }

    // Maps the progress to a point on the rectangle's border, walked clockwise from the top edge.
    private void updateDirection() {
        // The mode offsets are measured from the top-centre start. Mode 1 adds halfWidth +
        // halfHeight / 4 and lands on the right border at dirY = 0.75 * halfHeight. Mode 2 adds a
        // further half perimeter and lands opposite, at (-halfWidth, -0.75 * halfHeight). Modes
        // above 3 add nothing.
        float base = halfWidth + halfHeight / 4;
        float distTop = progress * 4 * (halfWidth + halfHeight);
        switch (mode) {
            case 0:
                distTop += base + halfWidth / 1.5f;
                break;
            case 1:
                distTop += base;
                break;
            case 2:
                distTop += base + 2 * halfHeight + 2 * halfWidth;
                break;
            case 3:
                distTop += base + 2 * halfHeight + 2 * halfWidth + halfWidth / 1.5f;
                break;
        }
        float maxDistTop = 4 * (halfWidth + halfHeight);
        // A single subtraction is enough. progress is at most 1, and the largest offset, from mode
        // 3, is under one perimeter.
        if (distTop > maxDistTop) {
            distTop -= maxDistTop;
        }
        if (distTop <= halfWidth) {
            // Border points reuse halfWidth and halfHeight themselves. That is why the exact float
            // comparisons elsewhere match.
            dirX = distTop;
            dirY = halfHeight;
        } else if (distTop <= halfWidth + halfHeight) {
            dirX = halfWidth;
            dirY = halfWidth + halfHeight - distTop;
        } else if (distTop <= halfWidth + 2 * halfHeight) {
            dirX = halfWidth;
            dirY = -(halfHeight - (halfWidth + 2 * halfHeight - distTop));
        } else if (distTop <= 2 * halfWidth + 2 * halfHeight) {
            dirX = 2 * halfWidth + 2 * halfHeight - distTop;
            dirY = -halfHeight;
        } else if (distTop <= 3 * halfWidth + 2 * halfHeight) {
            dirX = -(halfWidth - (3 * halfWidth + 2 * halfHeight - distTop));
            dirY = -halfHeight;
        } else if (distTop <= 3 * halfWidth + 3 * halfHeight) {
            dirX = -halfWidth;
            dirY = -(3 * halfWidth + 3 * halfHeight - distTop);
        } else if (distTop <= 3 * halfWidth + 4 * halfHeight) {
            dirX = -halfWidth;
            dirY = distTop - (3 * halfWidth + 3 * halfHeight);
        } else if (distTop <= 4 * halfWidth + 4 * halfHeight) {
            dirX = -(4 * halfWidth + 4 * halfHeight - distTop);
            dirY = halfHeight;
        }
    }

    @Override
    protected void updateStatus() {
        // 0 on the top or bottom edge, 1 on the left or right edge, unchanged elsewhere
        int status;
        // Top and bottom are tested first, so a corner yields 0.
        if (dirY != halfHeight && dirY != -halfHeight) {
            if (dirX != halfWidth && dirX != -halfWidth) {
                return;
            }
            status = 1;
        } else {
            status = 0;
        }
        flipFlag = status;
    }

    @Override
    protected void updateStepSizes() {
        switch (mode) {
            case 0:
                // Both steps are equal in every mode. On a 1080 short side, mode 0 gives 576,
                // modes 1 and 3 give 720, and mode 2 gives 360.
                stepX = (int) (1.6f * Math.min(width, height) / 3);
                stepY = (int) (1.6f * Math.min(width, height) / 3);
                break;
            case 1:
                stepX = (int) (2.0f * Math.min(width, height) / 3);
                stepY = (int) (2.0f * Math.min(width, height) / 3);
                break;
            case 2:
                stepX = (int) (Math.min(width, height) * 0.33333334f);
                stepY = (int) (Math.min(width, height) * 0.33333334f);
                break;
            case 3:
                stepX = (int) (Math.min(width, height) * 0.6666667f);
                stepY = (int) (Math.min(width, height) * 0.6666667f);
                break;
        }
    }

    @Override
    protected void resetMotionState() {
        // The start pair follows the current edge: x values on the side borders and y values on
        // the top and bottom. Before the first isFinished call the point is (0, 0), so no branch
        // runs and the pairs keep their old values.
        if (dirX == halfWidth) {
            startA = startB = randomDistanceX() * 1f / width * halfWidth;
            startC = startD = 0;
        } else if (dirX == -halfWidth) {
            startA = startB = -randomDistanceX() * 1f / width * halfWidth;
            startC = startD = 0;
        } else if (dirY == halfHeight) {
            startA = startB = 0;
            startC = startD = randomDistanceY() * 1f / height * halfHeight;
        } else if (dirY == -halfHeight) {
            startA = startB = 0;
            startC = startD = -randomDistanceY() * 1f / height * halfHeight;
        }

        // startE and startF are set on every path, including when no edge matched.
        startE = 1;
        startF = 0;
    }

    @Override
    protected void updateRotation() {
        switch (mode) {
            case 0:
                // Each mode scales the curve by its own signed amplitude, from 10 up to 25
                // degrees.
                rotation = -20 * mainInterpolator.getInterpolation(time);
                break;
            case 1:
                rotation = 25 * mainInterpolator.getInterpolation(time);
                break;
            case 2:
                rotation = 10 * mainInterpolator.getInterpolation(time);
                break;
            case 3:
                rotation = -10 * mainInterpolator.getInterpolation(time);
                break;
        }
    }

    @Override
    protected void updatePosition() {
        updateStatus();
        updateStepSizes();

        // Modes 0 and 1 rebuild their start pairs on every frame, so the pairs follow the moving
        // border point.
        if (mode == 0 || mode == 1) {
            resetMotionState();
        }

        posX = dirX;
        posY = dirY;

        if (dirX == halfWidth) {
            // The offset pulls the item inward by up to half of halfWidth. With distance 540,
            // width 1080 and halfWidth 540, posX moves in by 135.
            posX -= randomDistanceX() * 1.0f / width * halfWidth / 2;
        } else if (dirX == -halfWidth) {
            posX += randomDistanceX() * 1.0f / width * halfWidth / 2;
        }

        if (dirY == halfHeight) {
            // The vertical pull is a third of halfHeight at full distance. With distance 960 on
            // height 1920, the item moves in by 160.
            posY -= randomDistanceY() * 1.0f / height * halfHeight / 3;
        } else if (dirY == -halfHeight) {
            posY += randomDistanceY() * 1.0f / height * halfHeight / 3;
        }
    }

    @Override
    protected void resetScale() {
        scaleFactor = 1;
    }
}
