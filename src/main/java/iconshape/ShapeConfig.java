package iconshape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Icon and folder-background shapes, each drawn on a 100x100 box that callers scale to their
 * size. DEFAULT means "no shape": it has no path, and callers that need one use FALLBACK instead.
 * ROUND_SHAPE_1..8 are the shapes whose corners are cut away, so a folder drawn in one lays out a
 * smaller centred grid. The key is the name stored in the preferences.
 */
public enum ShapeConfig {
    DEFAULT("default"),
    FALLBACK("fallback"),
    ROUND_SHAPE_1("circle"),
    ROUND_SHAPE_2("squircle"),
    ROUND_SHAPE_3("teardrop"),
    ROUND_SHAPE_4("heart"),
    ROUND_SHAPE_5("shape5"),
    ROUND_SHAPE_6("hexagon"),
    ROUND_SHAPE_7("octagon"),
    ROUND_SHAPE_8("flower"),
    SQUARE("square"),
    ROUND_SQUARE("round_square"),
    SQUARE_SMALL_CORNER("square_small_corner");

    /**
     * The shape in use, set when the preferences are read and by ShapeUtils.
     */
    public static ShapeConfig current = DEFAULT;

    private static final float SIZE = 100f;

    public final String key;

    ShapeConfig(String key) {
        this.key = key;
    }

    /**
     * A new path each call, so callers may transform it. Null for DEFAULT.
     */
    public Path getPath() {
        Path path = new Path();
        switch (this) {
            case DEFAULT:
                return null;
            case ROUND_SHAPE_1:
                path.addCircle(SIZE / 2, SIZE / 2, SIZE / 2, Path.Direction.CW);
                break;
            case FALLBACK:
            case ROUND_SHAPE_2:
                addSuperellipse(path, 4f);
                break;
            case ROUND_SHAPE_3:
                // Three fully rounded corners and a slightly rounded bottom-right one.
                float r = SIZE / 2;
                float s = SIZE / 10;
                path.addRoundRect(new RectF(0, 0, SIZE, SIZE),
                        new float[]{r, r, r, r, s, s, r, r}, Path.Direction.CW);
                break;
            case ROUND_SHAPE_4:
                addHeart(path);
                break;
            case ROUND_SHAPE_5:
                // A rounder superellipse than the squircle, between it and the circle.
                addSuperellipse(path, 3f);
                break;
            case ROUND_SHAPE_6:
                addPolygon(path, 6, 0f);
                break;
            case ROUND_SHAPE_7:
                addPolygon(path, 8, (float) (Math.PI / 8));
                break;
            case ROUND_SHAPE_8:
                addFlower(path, 8);
                break;
            case SQUARE:
                path.addRect(0, 0, SIZE, SIZE, Path.Direction.CW);
                break;
            case ROUND_SQUARE:
                path.addRoundRect(new RectF(0, 0, SIZE, SIZE), SIZE / 4, SIZE / 4, Path.Direction.CW);
                break;
            case SQUARE_SMALL_CORNER:
                path.addRoundRect(new RectF(0, 0, SIZE, SIZE), SIZE / 8, SIZE / 8, Path.Direction.CW);
                break;
        }
        return path;
    }

    public Path getShape() {
        return getPath();
    }

    public Path getShapePath() {
        return getPath();
    }

    /**
     * |x|^n + |y|^n = 1 around the box centre; n = 2 is a circle and larger n is squarer.
     */
    private static void addSuperellipse(Path path, float n) {
        final int steps = 96;
        float half = SIZE / 2;
        for (int i = 0; i < steps; i++) {
            double t = 2 * Math.PI * i / steps;
            double c = Math.cos(t);
            double s = Math.sin(t);
            float x = (float) (half + half * Math.signum(c) * Math.pow(Math.abs(c), 2 / n));
            float y = (float) (half + half * Math.signum(s) * Math.pow(Math.abs(s), 2 / n));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    private static void addPolygon(Path path, int sides, float startAngle) {
        float half = SIZE / 2;
        for (int i = 0; i < sides; i++) {
            double a = startAngle + 2 * Math.PI * i / sides;
            float x = (float) (half + half * Math.cos(a));
            float y = (float) (half + half * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    /**
     * A circle whose radius swings by a tenth with the given number of petals.
     */
    private static void addFlower(Path path, int petals) {
        final int steps = 120;
        float half = SIZE / 2;
        for (int i = 0; i < steps; i++) {
            double t = 2 * Math.PI * i / steps;
            double radius = half * (0.9 + 0.1 * Math.cos(petals * t));
            float x = (float) (half + radius * Math.cos(t));
            float y = (float) (half + radius * Math.sin(t));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    private static void addHeart(Path path) {
        path.moveTo(50, 92);
        path.cubicTo(20, 70, 0, 52, 0, 28);
        path.cubicTo(0, 12, 12, 0, 27, 0);
        path.cubicTo(37, 0, 45, 6, 50, 15);
        path.cubicTo(55, 6, 63, 0, 73, 0);
        path.cubicTo(88, 0, 100, 12, 100, 28);
        path.cubicTo(100, 52, 80, 70, 50, 92);
        path.close();
    }
}
