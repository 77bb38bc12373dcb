/*
 * Renders each of twelve wallpaper effects once into a 240×400 rectangle, using a fixed
 * five-colour palette and an empty settings map. It checks that each bitmap has exactly that size
 * and holds more than one colour. The shared random source is reseeded first, so every run draws
 * the same shapes. Native graphics mode makes Robolectric really paint pixels, and the colour
 * check depends on that.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import geometry.BitmapCreator;

/** Every wallpaper effect draws a picture of the asked size from its random default settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsRenderTest {

    /**
     * Five opaque ARGB colours passed to every creator as its palette.
     */
    private static final int[] PALETTE = {0xff264653, 0xff2a9d8f, 0xffe9c46a, 0xfff4a261, 0xffe76f51};

    @Test
    public void eachEffectRendersANonBlankBitmapOfTheRequestedSize() throws Exception {
        // The effects place their shapes at random: a fixed seed keeps the run repeatable.
        java.lang.reflect.Field random = geometry.RandomUtils.class.getDeclaredField("RANDOM");
        random.setAccessible(true);
        ((java.util.Random) random.get(null)).setSeed(7);
        Context context = RuntimeEnvironment.getApplication();
        // BubbleBackground is listed twice, with third argument 1 and then 0, so both settings get
        // rendered.
        List<BitmapCreator> creators = Arrays.asList(
                new BlurredOverlayRenderer(context, null),
                new SweepArcRenderer(context, null),
                new StripeBitmapEffect(context, null),
                new TrianglePatternCreator(context, null),
                new StarburstStyle(context, null),
                new BubbleBackground(context, null, 1),
                new BubbleBackground(context, null, 0),
                new ShwirlCircleRenderer(context, null),
                new TriangleStyle(context, null),
                new ScatterBitmapEffect(context, null),
                new RayBackground(context, null),
                new ReflectedStripesRenderer(context, null));
        Rect size = new Rect(0, 0, 240, 400);
        for (BitmapCreator creator : creators) {
            String name = creator.getClass().getSimpleName();
            // no parallax frames to disk here
            creator.enabled = false;
            Bitmap bitmap = creator.createBitmap(size, PALETTE, new HashMap<String, Object>(), context);
            assertEquals(name, 240, bitmap.getWidth());
            assertEquals(name, 400, bitmap.getHeight());
            // Two distinct colours are enough to pass; a failure means every pixel came out
            // identical, for example an all-transparent picture.
            assertTrue(name + " is blank", distinctColors(bitmap) > 1);
        }
    }

    private static int distinctColors(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // limit(2) stops the count at two. A one-colour bitmap gives 1, anything else gives 2, and
        // an empty pixel array gives 0.
        return (int) Arrays.stream(pixels).distinct().limit(2).count();
    }
}
