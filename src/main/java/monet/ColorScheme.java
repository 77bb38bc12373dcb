package monet;

import androidx.core.graphics.ColorUtils;

import com.android.customization.model.color.ColorCustomOption$ColorCustomInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import overlay.OverlayConstants;

/**
 * A light or dark colour scheme grown from one seed colour. Colours are worked out in CIELAB
 * lightness, chroma and hue: a palette keeps a hue and a chroma, and a tone is its lightness
 * (0 black to 100 white). Where a tone cannot hold the chroma in sRGB the chroma is lowered until
 * it fits. Themed icons take their background and foreground from here; a "custom" scheme instead
 * carries explicit colour lists, which are empty for a seeded one.
 */
public class ColorScheme {
    private static final int ACCENT1 = 0;
    private static final int NEUTRAL1 = 1;
    private static final int NEUTRAL2 = 2;

    /**
     * Colours with less chroma than this count as grey and cannot seed a scheme.
     */
    private static final double MIN_SEED_CHROMA = 5;
    /**
     * Share of the wallpaper, summed over hues within 15 degrees, a seed must reach.
     */
    private static final double MIN_SEED_SHARE = 0.01;
    private static final int MAX_SEEDS = 4;

    private final boolean darkTheme;
    private final Style style;
    private final double seedHue;
    private final double seedChroma;
    private final List<ColorCustomOption$ColorCustomInfo> backgroundColors = new ArrayList<>();
    private final List<ColorCustomOption$ColorCustomInfo> foregroundColors = new ArrayList<>();

    public ColorScheme(int seed, boolean darkTheme, Style style) {
        this.darkTheme = darkTheme;
        this.style = style;
        double[] lch = toLch(seed);
        seedChroma = lch[1];
        seedHue = lch[2];
    }

    /**
     * Icon background: accent 1 at tone 90 when light, neutral 1 at tone 20 when dark.
     */
    public int getBackgroundColor() {
        return darkTheme ? tone(NEUTRAL1, 20) : tone(ACCENT1, 90);
    }

    /**
     * Icon glyph: neutral 2 at tone 30 when light, accent 1 at tone 90 when dark.
     */
    public int getForegroundColor() {
        return darkTheme ? tone(ACCENT1, 90) : tone(NEUTRAL2, 30);
    }

    public List<ColorCustomOption$ColorCustomInfo> getBackgroundColors() {
        return backgroundColors;
    }

    public List<ColorCustomOption$ColorCustomInfo> getForegroundColors() {
        return foregroundColors;
    }

    /**
     * Up to four seed colours from a wallpaper's colours, best first, each at least 15 degrees of
     * hue from the ones before. A colour scores by the share of the wallpaper whose hue lies within
     * 15 degrees of its own, plus a little for chroma. Grey colours and hues covering under 1% of
     * the wallpaper are left out, so the list can be empty; so it is for null.
     */
    public static List<Integer> getSeedColors(OverlayConstants wallpaperColors) {
        List<Integer> seeds = new ArrayList<>();
        if (wallpaperColors == null || wallpaperColors.getAllColors().isEmpty()) {
            return seeds;
        }
        Map<Integer, Integer> colors = wallpaperColors.getAllColors();
        double total = 0;
        for (int population : colors.values()) {
            total += population;
        }
        if (total <= 0) {
            return seeds;
        }

        double[] hueShares = new double[360];
        final List<double[]> candidates = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : colors.entrySet()) {
            double[] lch = toLch(e.getKey());
            if (lch[1] < MIN_SEED_CHROMA) {
                continue;
            }
            hueShares[(int) Math.round(lch[2]) % 360] += e.getValue() / total;
            candidates.add(new double[]{e.getKey(), lch[1], lch[2], 0});
        }
        List<double[]> scored = new ArrayList<>();
        for (double[] c : candidates) {
            double share = 0;
            int hue = (int) Math.round(c[2]);
            for (int d = -15; d <= 15; d++) {
                share += hueShares[((hue + d) % 360 + 360) % 360];
            }
            if (share < MIN_SEED_SHARE) {
                continue;
            }
            c[3] = share * 100 + c[1] * 0.1;
            scored.add(c);
        }
        Collections.sort(scored, new Comparator<double[]>() {
            @Override
            public int compare(double[] a, double[] b) {
                return Double.compare(b[3], a[3]);
            }
        });
        List<Double> chosenHues = new ArrayList<>();
        for (double[] c : scored) {
            boolean distinct = true;
            for (double h : chosenHues) {
                if (hueDistance(h, c[2]) < 15) {
                    distinct = false;
                    break;
                }
            }
            if (distinct) {
                seeds.add((int) c[0]);
                chosenHues.add(c[2]);
                if (seeds.size() == MAX_SEEDS) {
                    break;
                }
            }
        }
        return seeds;
    }

    private int tone(int palette, double tone) {
        double chroma = style.chromas[palette];
        if (chroma < 0) {
            chroma = seedChroma * -chroma;
        }
        return fromLch(tone, chroma, seedHue + style.hueRotations[palette]);
    }

    private static double hueDistance(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }

    /**
     * Lightness, chroma and hue in degrees (0..360) of an ARGB colour, alpha ignored.
     */
    private static double[] toLch(int color) {
        double[] lab = new double[3];
        ColorUtils.colorToLAB(color | 0xFF000000, lab);
        double hue = Math.toDegrees(Math.atan2(lab[2], lab[1]));
        if (hue < 0) {
            hue += 360;
        }
        return new double[]{lab[0], Math.hypot(lab[1], lab[2]), hue};
    }

    /**
     * The opaque sRGB colour of this lightness and hue with the most chroma up to the one asked.
     */
    private static int fromLch(double lightness, double chroma, double hueDegrees) {
        double l = Math.max(0, Math.min(100, lightness));
        double h = Math.toRadians(hueDegrees);
        double[] rgb = labToLinearRgb(l, chroma * Math.cos(h), chroma * Math.sin(h));
        if (!inGamut(rgb)) {
            // Bisect the chroma; grey (chroma 0) is always inside.
            double low = 0;
            double high = chroma;
            for (int i = 0; i < 16; i++) {
                double mid = (low + high) / 2;
                if (inGamut(labToLinearRgb(l, mid * Math.cos(h), mid * Math.sin(h)))) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            rgb = labToLinearRgb(l, low * Math.cos(h), low * Math.sin(h));
        }
        return 0xFF000000 | (encode(rgb[0]) << 16) | (encode(rgb[1]) << 8) | encode(rgb[2]);
    }

    /**
     * CIELAB (D65) to linear sRGB, each channel 0..1 when in gamut.
     */
    private static double[] labToLinearRgb(double l, double a, double b) {
        double[] xyz = new double[3];
        ColorUtils.LABToXYZ(l, a, b, xyz);
        double x = xyz[0] / 100;
        double y = xyz[1] / 100;
        double z = xyz[2] / 100;
        return new double[]{
                3.2404542 * x - 1.5371385 * y - 0.4985314 * z,
                -0.9692660 * x + 1.8760108 * y + 0.0415560 * z,
                0.0556434 * x - 0.2040259 * y + 1.0572252 * z
        };
    }

    private static boolean inGamut(double[] rgb) {
        for (double c : rgb) {
            if (c < -1e-4 || c > 1 + 1e-4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear channel to an 8-bit sRGB value.
     */
    private static int encode(double linear) {
        double c = Math.max(0, Math.min(1, linear));
        double s = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return (int) Math.round(s * 255);
    }
}
