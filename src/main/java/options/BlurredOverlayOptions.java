package options;

import geometry.BitmapCreator;

/** Settings of BlurredOverlayRenderer: the layer that gets blurred. */
public class BlurredOverlayOptions extends BaseOptions {
    public BitmapCreator baseLayer;
    public int stripeCount;
}
