/*
 * Places an item near one of two opposite corners and never ends a run on its own. The step
 * heights and rotation rules match NegativeStartAnimator, and only the corners chosen in
 * updatePosition differ. Modes 0, 2, 3 and 4 sit near the (+halfWidth, +halfHeight) corner. Modes
 * 1, 5 and 6 sit near (-halfWidth, -halfHeight). The random distances, scaled by the frame size,
 * pull the item inward from its corner.
 */
package wave;

public class PositiveStartAnimator extends WaveAnimator {

    protected PositiveStartAnimator(int[] x, int[] y, int[] stepSizes, int count, int[] duplicateIndices, boolean useOffscreen) {
        super(x, y, stepSizes, count, duplicateIndices, useOffscreen);
    }

    @Override
    protected boolean isInterior() {
        return true;
    }

    @Override
    protected boolean isFinished() {
        return false;
    }

    @Override
    protected void updateStepCount() {
        switch (mode) {
            case 0:
                // Each mode divides the smaller frame side by its own factor. On a 1080-wide
                // portrait frame, mode 1 gives 1080 / 2.3 ≈ 469.6, truncated to 469. Unlisted
                // modes keep the previous stepY.
                stepY = (int) (Math.min(width, height) / 2.0f);
                break;
            case 1:
                stepY = (int) (Math.min(width, height) / 2.3f);
                break;
            case 2:
            case 5:
                stepY = (int) (Math.min(width, height) / 8.0f);
                break;
            case 3:
            case 6:
                stepY = (int) (Math.min(width, height) / 6.5f);
                break;
            case 4:
                stepY = (int) (Math.min(width, height) / 8.5f);
                break;
        }
    }

    @Override
    protected void randomizeDirection() {
        // The sign is chosen at random, giving half a degree per update in either direction.
        rotationStep = RANDOM.nextBoolean() ? 0.5f : -0.5f;
    }

    @Override
    protected void updateRotation() {
        // Only modes 2 to 6 accumulate rotation. Modes 0 and 1 are forced back to zero on every
        // call.
        switch (mode) {
            case 0:
            case 1:
                rotation = 0.0f;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                rotation += rotationStep;
                // The angle is reset to 0, not reduced by 360, so it stays within about ±360.5.
                if (Math.abs(rotation) > 360) {
                    rotation = 0.0f;
                }
                break;
        }
    }

    @Override
    protected void updatePosition() {
        switch (mode) {
            case 0:
                // The trailing factor of 1 on posY has no effect. With randomDistanceY 960 and
                // height 1920 on halfHeight 960, posY = 960 - 480 = 480.
                posX = halfWidth - randomDistanceX() * 1.0f / width * halfWidth * 7 / 8;
                posY = halfHeight - randomDistanceY() * 1.0f / height * halfHeight * 1;
                break;
            case 1:
                posX = -halfWidth + randomDistanceX() * 1.0f / width * halfWidth * 7 / 8;
                posY = -halfHeight + randomDistanceY() * 1.0f / height * halfHeight * 1;
                break;
            case 2:
                // Modes 2 to 4 share corner 0's side but use larger inward factors. A distance of
                // half the width in mode 4 moves posX by 1.75 * halfWidth, past the centre.
                posX = halfWidth - randomDistanceX() * 1.5f / width * halfWidth;
                posY = halfHeight - randomDistanceY() * 3.0f / height * halfHeight;
                break;
            case 3:
                posX = halfWidth - randomDistanceX() * 1.2f / width * halfWidth;
                posY = halfHeight - randomDistanceY() * 4f / height * halfHeight;
                break;
            case 4:
                posX = halfWidth - randomDistanceX() * 3.5f / width * halfWidth;
                posY = halfHeight - randomDistanceY() * 1.5f / height * halfHeight;
                break;
            case 5:
                posX = -halfWidth + randomDistanceX() * 0.8f / width * halfWidth;
                posY = -halfHeight + randomDistanceY() * 3f / height * halfHeight;
                break;
            case 6:
                posX = -halfWidth + randomDistanceX() * 1.0f / width * halfWidth;
                posY = -halfHeight + randomDistanceY() * 1.2f / height * halfHeight;
                break;
        }
    }

    @Override
    protected void resetScale() {
        scaleFactor = 1;
    }
}
