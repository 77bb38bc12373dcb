package options;

import geometry.RandomUtils;

/**
 * Settings of ScatterBitmapEffect. strokeWidths and flipped share one length; scales, shifts and
 * texts are read modulo their lengths.
 */
public class ScatterSettings extends BaseOptions {
    public int angle;
    public int xOffset;
    public int yOffset;
    public int[] strokeWidths;
    public boolean[] flipped;
    public float[] scales;
    public float[] shifts;
    public String[] texts;
    public boolean hasText;

    public static int randomAngle() {
        return RandomUtils.randomInt(0, 180);
    }

    /** Moves the vertical lines back from the right edge of the visible area. */
    public static int randomOffset() {
        return RandomUtils.randomInt(-400, 0);
    }

    /** Line width in dp. */
    public static int randomStrokeWidth() {
        return RandomUtils.randomInt(40, 160);
    }

    public static float randomScale() {
        return RandomUtils.randomFloat(0.2f, 1.6f, true);
    }
}
