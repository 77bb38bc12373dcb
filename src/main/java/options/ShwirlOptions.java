package options;

import geometry.RandomUtils;

/**
 * Settings of ShwirlCircleRenderer. strokes, offsetsX and offsetsY are in dp; the offsets hold 50
 * entries each.
 */
public class ShwirlOptions extends BaseOptions {
    public boolean edgeAligned;
    public boolean flipped;
    public boolean shadow;
    public int startRadius;
    public int shadowSize;
    public int shadowColor;
    public int[] strokes;
    public int[] offsetsX;
    public int[] offsetsY;
    public float shiftX;
    public float shiftY;

    public static int randomStartRadius() {
        return RandomUtils.randomInt(20, 120);
    }

    /** Ring widths stay wide enough that a screen needs a few dozen rings, not hundreds. */
    public static int randomStrokeWidth() {
        return RandomUtils.randomInt(40, 100);
    }
}
