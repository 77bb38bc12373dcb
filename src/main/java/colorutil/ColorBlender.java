package colorutil;

/**
 * Mixes two ARGB colours channel by channel.
 */
public class ColorBlender {

    /**
     * ratio is the share of the first colour: 1 gives color1, 0 gives color2.
     */
    public static int blend(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (((color1 >>> 24) & 0xff) * ratio + ((color2 >>> 24) & 0xff) * inverse);
        int r = (int) (((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverse);
        int g = (int) (((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverse);
        int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * inverse);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
