package options;

import geometry.BitmapCreator;

/** Settings of SweepArcRenderer. colorIndex stays below 5, the palette size the arcs assume. */
public class SweepOptions extends BaseOptions {
    public BitmapCreator backgroundCreator;
    public int colorIndex;
}
