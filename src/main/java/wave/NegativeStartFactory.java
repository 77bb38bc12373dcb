/*
 * Builds a NegativeStartAnimator, passing all six arguments through unchanged and in the same
 * order.
 */
package wave;

public class NegativeStartFactory extends WaveAnimators.AnimatorFactory {

    @Override
    public WaveAnimator createAnimator(int[] col, int[] row, int[] base, int count, int[] dupIdx, boolean handedness) {
        return new NegativeStartAnimator(col, row, base, count, dupIdx, handedness);
    }
}
