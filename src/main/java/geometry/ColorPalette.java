/*
 * Static colour helpers on packed ARGB ints: averaging in RGB, HSV-based darkening and
 * desaturation, brightness ranking by a weighted luma, and matching each colour to its two nearest
 * entries of a fixed six-hue palette. Matching runs computeColorDistances, which scores each
 * palette entry with colorDistance, then sorts the scores and takes the first two. All members are
 * static and the class is abstract, so it is used without an instance.
 */
package geometry;

import android.graphics.Color;

import java.util.Arrays;
import java.util.Comparator;

public abstract class ColorPalette {
    /**
     * Fully opaque red, magenta, blue, cyan, green and yellow, 60 degrees of hue apart; this order
     * decides ties in findColorPair.
     */
    private static final int[] PALETTE = new int[]{
            0xFFFF0000,
            0xFFFF00FF,
            0xFF0000FF,
            0xFF00FFFF,
            0xFF00FF00,
            0xFFFFFF00
    };

    /**
     * Retrieves the average color from the input array.
     **/
    public static int averageColor(int[] colorArr) {
        int currentIndex;
        int[] rgbColor;
        // An empty array fails with ArithmeticException at the division below.
        final int safeColorLength = colorArr.length;
        // convert all to rgb
        int[][] rgbArr = new int[safeColorLength][];
        for (currentIndex = 0; currentIndex < safeColorLength; currentIndex++) {
            rgbArr[currentIndex] = ColorPalette.toRgb(colorArr[currentIndex]);
        }

        // compute the average
        int r = 0;
        int g = 0;
        int b = 0;
        for (currentIndex = 0; currentIndex < safeColorLength; currentIndex++) {
            rgbColor = rgbArr[currentIndex];
            r += rgbColor[0];
            g += rgbColor[1];
            b += rgbColor[2];
        }
        // Integer division truncates and input alpha is dropped: averaging 0xFFFF0000 and
        // 0xFF0000FF gives r=127, g=0, b=127, returned as opaque 0xFF7F007F.
        r /= safeColorLength;
        g /= safeColorLength;
        b /= safeColorLength;

        return ColorPalette.rgbToColor(new int[]{r, g, b});
    }

    /**
     * Darkens a specificed color by a specificed weight.
     *
     * @param intColor the color to adjust
     * @param weight   the weight to decrease the color's intensity
     */
    public static int darken(int intColor, float weight) {
        float[] hsvOut = new float[3];
        Color.colorToHSV(intColor, hsvOut);
        // Only the value channel is scaled, so hue and saturation are kept; a weight of 0.5 halves
        // the brightness.
        hsvOut[2] = hsvOut[2] * weight;
        return Color.HSVToColor(hsvOut);
    }

    /**
     * Desaturates a specified color by a specified weight
     *
     * @param intColor the color to adjust
     * @param weight   the weight to decrease the color's saturation
     */
    public static int desaturate(int intColor, float weight) {
        float[] hsvOut = new float[3];
        Color.colorToHSV(intColor, hsvOut);
        // Only saturation is scaled; a weight of 0 gives a grey with the same value.
        hsvOut[1] = hsvOut[1] * weight;
        return Color.HSVToColor(hsvOut);
    }

    private static class ColorDistance {
        public final int color;
        final double distance;

        ColorDistance(int c, double distance) {
            this.color = c;
            this.distance = distance;
        }
    }

    public static class ColorPair {
        public int first;
        public int second;

        ColorPair(int c1, int c2) {
            this.first = c1;
            this.second = c2;
        }
    }

    private static double colorDistance(int color1, int color2) {
        float[] hsv1 = ColorPalette.toHsv(color1);
        float[] hsv2 = ColorPalette.toHsv(color2);

        float h1 = hsv1[0];
        float h2 = hsv2[0];
        float s1 = hsv1[1];
        float s2 = hsv2[1];
        float v1 = hsv1[2];
        float v2 = hsv2[2];
        // Hue difference takes the shorter way round the wheel and is scaled by 180 into 0..1:
        // hues 350 and 10 give 20, then about 0.111.
        double deltaH = Math.min(Math.abs(h2 - h1), 360 - Math.abs(h2 - h1));
        deltaH = deltaH / 180.0;
        double deltaS = Math.abs(s2 - s1);
        double deltaV = Math.abs(v2 - v1) / 255.0;

        return Math.sqrt(deltaH * deltaH + deltaS * deltaS + deltaV * deltaV);
    }

    private static ColorDistance[] computeColorDistances(int color) {
        int safeLength = PALETTE.length;
        ColorDistance[] results = new ColorDistance[safeLength];
        for (int index = 0; index < safeLength; index++) {
            results[index] = new ColorDistance(PALETTE[index], ColorPalette.colorDistance(
                    color, PALETTE[index]));
        }
        return results;
    }

    private static ColorPair findColorPair(int color) {
        ColorDistance[] distances = ColorPalette.computeColorDistances(color);
        // The comparator scales the difference by 1000 and truncates, so distances less than 0.001
        // apart compare equal; Arrays.sort on objects is stable, so equal entries keep palette
        // order.
        Arrays.sort(distances, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareByDistance((ColorDistance) o1, (ColorDistance) o2);
            }

            public int compareByDistance(ColorDistance first, ColorDistance second) {
                return (int) (1000.0 * (first.distance - second.distance));
            }
        });
        // Pure red scores 0 against red, then magenta and yellow both score 60/180 on hue alone;
        // magenta comes first in PALETTE, so the pair is red and magenta.
        return new ColorPair(distances[0].color, distances[1].color);
    }

    public static ColorPair[] findColorPairs(int colorArr[]) {
        int i;
        final int safeColorLength = colorArr.length;
        ColorPair colorPairs[] = new ColorPair[safeColorLength];
        for (i = 0; i < safeColorLength; i++) {
            colorPairs[i] = ColorPalette.findColorPair(colorArr[i]);
        }
        return colorPairs;
    }

    public static int brightestColor(int colorArr[]) {
        // The very low starting maximum lets the first colour always win the first comparison;
        // ties keep the earlier colour, and an empty array returns 0.
        int newLuma, maxLuma = -999999, maxColor = 0, i = 0, safeLength = colorArr.length;
        while (i < safeLength) {
            newLuma = luma(colorArr[i]);
            if (newLuma > maxLuma) {
                maxLuma = newLuma;
                maxColor = colorArr[i];
            }
            i++;
        }
        return maxColor;
    }

    public static int brightestIndex(int colorArr[]) {
        // Matches by colour value and the loop keeps overwriting, so with duplicates the last
        // index holding the brightest colour is returned; an empty array gives 0.
        int maxColor = brightestColor(colorArr);
        int maxIndex = 0;
        for (int i = 0; i < colorArr.length; i++)
            if (colorArr[i] == maxColor) maxIndex = i;
        return maxIndex;
    }

    private static int luma(int color) {
        int rgb[] = {Color.red(color), Color.green(color), Color.blue(color)};
        // The weights sum to 1.0, so white gives 255 and pure green about 211.
        return (int) Math.sqrt(rgb[0] * rgb[0] * 0.241
                + rgb[1] * rgb[1] * 0.691
                + rgb[2] * rgb[2] * 0.068);
    }

    public static float[] toHsv(int intColor) {
        float[] hsvOut = new float[3];
        Color.colorToHSV(intColor, hsvOut);
        return hsvOut;
    }

    public static int[] toRgb(int intColor) {
        // Alpha is masked off; only the three 8-bit channels are returned.
        int r = (0x00FF0000 & intColor) >> 16;
        int g = (0x0000FF00 & intColor) >> 8;
        int b = 0x000000FF & intColor;
        return new int[]{r, g, b};
    }

    public static int rgbToColor(int[] rgbColor) {
        int alpha = 0xFF000000;
        // Each channel is masked to 8 bits and alpha is forced to 0xFF, so out-of-range values
        // wrap: a red of 256 becomes 0.
        int red = alpha | ((rgbColor[0] << 16) & 0x00FF0000);
        int green = red | ((rgbColor[1] << 8) & 0x0000FF00);
        int blue = green | (rgbColor[2] & 0x000000FF);
        return blue;
    }
}
