/*
 * Holds the settings RayBackground reads. Only rotation, variant, alpha and the four shadow and
 * outline flags get random helpers; colorCount, strokeWidth and shapes are set elsewhere.
 */
package options;

import geometry.RandomUtils;
import geometry.ShapeParams;

/** Settings of RayBackground. */
public class RayParams extends BaseOptions {
    public int colorCount;
    public float rotation;
    public int strokeWidth;
    public int variant;
    public int alpha;
    public boolean shadowEnabled;
    public boolean dropShadow;
    public boolean outlineHidden;
    public boolean outlineOnShapes;
    public ShapeParams[] shapes;

    /**
     * The rotation is a whole number drawn with the bounds 0 and 359, then widened to float, so it
     * never has a fractional part.
     */
    public static float randomRotation() {
        return RandomUtils.randomInt(0, 359);
    }

    public static int randomVariant() {
        return RandomUtils.randomInt(0, 2);
    }

    public static boolean randomShadowEnabled() {
        return RandomUtils.randomBoolean();
    }

    /**
     * Both bounds lie within the 0 to 255 alpha channel, and the floor of 150 keeps rays from
     * getting close to transparent.
     */
    public static int randomAlpha() {
        return RandomUtils.randomInt(150, 255);
    }

    public static boolean randomDropShadow() {
        return RandomUtils.randomBoolean();
    }

    public static boolean randomOutlineHidden() {
        return RandomUtils.randomBoolean();
    }

    public static boolean randomOutlineOnShapes() {
        return RandomUtils.randomBoolean();
    }
}
