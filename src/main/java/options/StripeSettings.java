package options;

import java.util.ArrayList;
import java.util.HashMap;

import geometry.BitmapCreator;
import geometry.RandomUtils;

/**
 * Settings of StripeBitmapEffect. indices caches the band order per "WxH" render size.
 */
public class StripeSettings extends BaseOptions {
    public BitmapCreator creator;
    public int angle;
    public int stripeWidth;
    public boolean coloredStripes;
    public HashMap<String, ArrayList<Integer>> indices = new HashMap<>();

    public static int randomAngle() {
        return RandomUtils.randomInt(0, 180);
    }

    /** Band height in pixels of the square the bands are cut from. */
    public static int randomStripeWidth() {
        return RandomUtils.randomInt(40, 200);
    }

    public static boolean randomColored() {
        return RandomUtils.randomBoolean();
    }
}
