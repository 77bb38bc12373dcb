package options;

import geometry.BitmapCreator;

/**
 * Settings of BubbleBackground. xs, ys, radii, alphas and kinds are parallel arrays of bubbleCount
 * entries.
 */
public class BubbleParams extends BaseOptions {
    public int colorCount;
    public int colorIndex;
    public int bubbleCount;
    public int[] xs;
    public int[] ys;
    public int[] radii;
    public int[] kinds;
    public float[] alphas;
    public int gradientX0;
    public int gradientY0;
    public int gradientX1;
    public int gradientY1;
    public BitmapCreator options;
}
