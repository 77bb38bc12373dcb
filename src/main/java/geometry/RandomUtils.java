package geometry;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import app.effects.BlurredOverlayRenderer;
import app.effects.BubbleBackground;
import app.effects.RayBackground;
import app.effects.ReflectedStripesRenderer;
import app.effects.ScatterBitmapEffect;
import app.effects.ShwirlCircleRenderer;
import app.effects.StarburstStyle;
import app.effects.StripeBitmapEffect;
import app.effects.SweepArcRenderer;
import app.effects.TrianglePatternCreator;
import app.effects.TriangleStyle;

/**
 * Random helpers for the wallpaper effects, and the creator catalogue: ids 1 to 57, each a fresh
 * creator with random default settings. randomInt and randomBetween include both bounds.
 */
public class RandomUtils {

    private static final Random RANDOM = new Random();

    /** Number of creator ids. */
    private static final int CREATOR_COUNT = 57;

    /** The effect variants the ids cycle through. */
    private static final int VARIANT_COUNT = 12;

    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static int randomBetween(int min, int max) {
        return randomInt(min, max);
    }

    /** The upper bound is excluded: nextInt(2, 5) gives 2, 3 or 4. */
    public static int nextInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }

    public static boolean randomBoolean() {
        return RANDOM.nextBoolean();
    }

    /** In [0, 1). */
    public static float randomFloat() {
        return RANDOM.nextFloat();
    }

    /** Between min and max; with inclusive the result never passes max. */
    public static float randomFloat(float min, float max, boolean inclusive) {
        float value = min + RANDOM.nextFloat() * (max - min);
        return inclusive ? Math.min(value, max) : value;
    }

    /** With inclusive both bounds can come out, otherwise max is excluded. */
    public static int randomCoordinate(int min, int max, boolean inclusive) {
        return inclusive ? randomInt(min, max) : nextInt(min, max);
    }

    /** True with the given probability, 0 to 1. */
    public static boolean chance(float probability) {
        return RANDOM.nextFloat() < probability;
    }

    public static boolean randomChance(float probability) {
        return chance(probability);
    }

    /** 1 or -1. */
    public static int randomSign() {
        return RANDOM.nextBoolean() ? 1 : -1;
    }

    public static int randomColor(int[] colors) {
        return colors[RANDOM.nextInt(colors.length)];
    }

    /** A random order of 0 to count - 1. */
    public static int[] shuffledIndices(int count) {
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = i;
        }
        for (int i = count - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = indices[i];
            indices[i] = indices[j];
            indices[j] = t;
        }
        return indices;
    }

    public static int[] randomIndices(int count) {
        return shuffledIndices(count);
    }

    /** Draws one value and drops it. */
    public static void advance() {
        RANDOM.nextInt();
    }

    /**
     * A new creator for id 1 to 57 with random default settings and its index set to the id. The
     * ids cycle through the present effects; ids 1 to 3 (free to apply) start with effects 1 to 3.
     */
    public static BitmapCreator createCreator(int id, Context context) {
        BitmapCreator creator;
        switch ((id - 1) % VARIANT_COUNT) {
            case 0:
                creator = new BlurredOverlayRenderer(context, null);
                break;
            case 1:
                creator = new SweepArcRenderer(context, null);
                break;
            case 2:
                creator = new StripeBitmapEffect(context, null);
                break;
            case 3:
                creator = new TrianglePatternCreator(context, null);
                break;
            case 4:
                creator = new StarburstStyle(context, null);
                break;
            case 5:
                creator = new BubbleBackground(context, null, 1);
                break;
            case 6:
                creator = new ShwirlCircleRenderer(context, null);
                break;
            case 7:
                creator = new TriangleStyle(context, null);
                break;
            case 8:
                creator = new ScatterBitmapEffect(context, null);
                break;
            case 9:
                creator = new RayBackground(context, null);
                break;
            case 10:
                creator = new ReflectedStripesRenderer(context, null);
                break;
            default:
                creator = new BubbleBackground(context, null, 0);
                break;
        }
        creator.setIndex(id);
        return creator;
    }

    public static BitmapCreator newBitmapCreator(int id, Context context) {
        return createCreator(id, context);
    }

    public static BitmapCreator getBitmapCreator(int id, Context context) {
        return createCreator(id, context);
    }

    /** The creator ids, 1 to 57. */
    public static int[] getTypes() {
        int[] types = new int[CREATOR_COUNT];
        for (int i = 0; i < CREATOR_COUNT; i++) {
            types[i] = i + 1;
        }
        return types;
    }

    /** A palette of five colours, picked at random from the registry. */
    public static int[] getColors(Context context) {
        return PaletteRegistry.getAll().get(RANDOM.nextInt(PaletteRegistry.getAll().size()));
    }

    /**
     * Extra render parameters for a creator index. None of the effects needs one: the only key
     * read, "shadowColor", has a default.
     */
    public static HashMap<String, Object> getRandomMap(int index) {
        return new HashMap<>();
    }

    public static HashMap<String, Object> createRandomMap(int index) {
        return getRandomMap(index);
    }

    public static HashMap<String, Object> getParameters(int index) {
        return getRandomMap(index);
    }

    public static HashMap<String, Object> getSettingsMap(int index) {
        return getRandomMap(index);
    }

    /** The cached thumbnail PNG of a creator id. */
    public static String getCreatorPath(Context context, int id) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "geometry_thumbnail");
        dir.mkdirs();
        return new File(dir, id + ".png").getAbsolutePath();
    }

    public static String getOutputPath(Context context, int id) {
        return getCreatorPath(context, id);
    }

    /** "1,2,3"; null gives "". */
    public static String intArrayToString(int[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /** The reverse of intArrayToString; "" gives null. */
    public static int[] stringToIntArray(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }
}
