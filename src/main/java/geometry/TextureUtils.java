/*
 * Maps texture names to drawable resources through two parallel arrays. pickTexture draws a name
 * by chance, isTexture checks a stored name, and loadTexture decodes the drawable that goes with
 * it.
 */
package geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.soltalor.launcher.R;

/** Tile textures laid over some of ScatterBitmapEffect's lines, stored in settings by name. */
public class TextureUtils {

    /**
     * NAMES[i] pairs with RES_IDS[i], so both arrays must keep the same order and length.
     */
    private static final String[] NAMES = {"texture_dots", "texture_lines", "texture_grid"};
    private static final int[] RES_IDS = {R.drawable.texture_dots, R.drawable.texture_lines, R.drawable.texture_grid};

    /** A random texture name with the given chance (0 to 1), otherwise "". */
    public static String pickTexture(Context context, float chance) {
        if (!RandomUtils.chance(chance)) {
            return "";
        }
        return NAMES[RandomUtils.randomInt(0, NAMES.length - 1)];
    }

    public static boolean isTexture(String name) {
        return indexOf(name) >= 0;
    }

    public static Bitmap loadTexture(Context context, String name) {
        // Callers must check isTexture first, because an unknown name gives index -1 and this
        // array access throws.
        return BitmapFactory.decodeResource(context.getResources(), RES_IDS[indexOf(name)]);
    }

    private static int indexOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (TextUtils.equals(NAMES[i], name)) {
                return i;
            }
        }
        return -1;
    }
}
