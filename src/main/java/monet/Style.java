package monet;

/**
 * How a seed colour is spread into the tonal palettes a ColorScheme uses: accent 1, neutral 1 and
 * neutral 2. For each palette a style gives a hue rotation in degrees from the seed hue and a
 * chroma. A chroma below zero is a multiple of the seed's own chroma (CONTENT follows the seed).
 * The names are the values of "android.theme.customization.theme_style".
 */
public enum Style {
    //             accent1        neutral1        neutral2
    SPRITZ(        0, 12,         0, 2,           0, 2),
    TONAL_SPOT(    0, 36,         0, 6,           0, 8),
    VIBRANT(       0, 48,         0, 10,          0, 12),
    EXPRESSIVE(    240, 40,       15, 8,          15, 12),
    RAINBOW(       0, 48,         0, 0,           0, 0),
    FRUIT_SALAD(   -50, 48,       0, 10,          0, 16),
    CONTENT(       0, -1f,        0, -1 / 8f,     0, -1 / 5f),
    MONOCHROMATIC( 0, 0,          0, 0,           0, 0);

    /**
     * Per palette, in the order accent1, neutral1, neutral2.
     */
    final float[] hueRotations;
    final float[] chromas;

    Style(float a1Hue, float a1Chroma, float n1Hue, float n1Chroma, float n2Hue, float n2Chroma) {
        hueRotations = new float[]{a1Hue, n1Hue, n2Hue};
        chromas = new float[]{a1Chroma, n1Chroma, n2Chroma};
    }
}
