/*
 * Holds the settings ReflectedStripesRenderer reads: a base layer creator and stripe and margin
 * sizes.
 */
package options;

import geometry.BitmapCreator;

/** Settings of ReflectedStripesRenderer; stripes is 2 to 5. */
public class ReflectedStripesOptions extends BaseOptions {
    public BitmapCreator baseLayer;
    public int stripes;
    public int stripeCount;
    public int margin;
    public int stripeTop;
    public int baseSize;
}
