package com.dutils.math;

import java.util.Random;

/**
 * Random helpers of the live weather scenes.
 */
public class RandomUtils {
    private static final Random random = new Random();

    /**
     * Uniform in [min, max); min may exceed max, the range then runs downwards.
     */
    public static float nextFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /**
     * Uniform in [min, max): the bound is excluded, so nextInt(0, 3) gives 0, 1 or 2. An empty range
     * gives min.
     */
    public static int nextInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min);
    }

    public static boolean nextBoolean() {
        return random.nextBoolean();
    }

    /**
     * True with probability p (0 to 1).
     */
    public static boolean rangeProbability(float p) {
        return random.nextFloat() < p;
    }
}
