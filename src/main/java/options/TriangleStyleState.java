package options;

import android.graphics.Path;

import geometry.BitmapCreator;

/** Settings of TriangleStyle: paths 0-2 at screen size, 3-5 at the 1.5x frame size. */
public class TriangleStyleState extends BaseOptions {
    public BitmapCreator config;
    public int colorIndex;
    public Path[] paths;
}
