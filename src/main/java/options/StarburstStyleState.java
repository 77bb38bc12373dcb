package options;

import geometry.BitmapCreator;

/** Settings of StarburstStyle: one radius and tip offset per ray. */
public class StarburstStyleState extends BaseOptions {
    public BitmapCreator config;
    public int colorIndex;
    public int centerX;
    public int[] radii;
    public float[] offsetX;
    public float[] offsetY;
}
