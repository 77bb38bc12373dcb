package options;

import geometry.BitmapCreator;
import geometry.RandomUtils;

/** Settings of TrianglePatternCreator; size is the cube radius in dp. */
public class TriangleSettings extends BaseOptions {
    public int size;
    public float angle;
    public BitmapCreator baseCreator;

    public static int randomSize() {
        return RandomUtils.randomInt(60, 160);
    }

    public static float randomAngle() {
        return RandomUtils.randomInt(0, 60);
    }
}
