package overlay;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The colours of a wallpaper, each with the number of sampled pixels near it, most common first.
 * ColorScheme.getSeedColors picks scheme seeds from them. The statics hold the colour sets in use.
 */
public class OverlayConstants {
    /**
     * Home-screen wallpaper colours.
     */
    public static OverlayConstants systemColors;
    /**
     * Lock-screen wallpaper colours, used when the colour source is "lock_wallpaper".
     */
    public static OverlayConstants lockColors;
    /**
     * Colours of a wallpaper being previewed; systemColors stand in while null.
     */
    public static OverlayConstants previewColors;
    /**
     * The colours the quick-setting screens work with; cleared when they close.
     */
    public static OverlayConstants current;
    /**
     * Colours of the built-in preview wallpaper, set by the theme picker.
     */
    public static OverlayConstants COLOR_OVERLAYS;

    /**
     * Bitmaps are scaled down to about this many pixels before sampling.
     */
    private static final int SAMPLE_AREA = 112 * 112;
    private static final int MAX_COLORS = 128;

    private final Map<Integer, Integer> allColors;

    public OverlayConstants(Map<Integer, Integer> colorPopulations) {
        allColors = colorPopulations;
    }

    /**
     * Colour to population, most common first.
     */
    public Map<Integer, Integer> getAllColors() {
        return allColors;
    }

    /**
     * Samples a bitmap: pixels under half alpha are skipped, the rest are grouped by their top 5
     * bits per channel, and each group becomes its average colour with the group size. Up to 128
     * groups are kept, largest first.
     */
    public static OverlayConstants createOverlays(Bitmap bitmap) {
        Map<Integer, Integer> result = new LinkedHashMap<>();
        if (bitmap == null || bitmap.isRecycled()) {
            return new OverlayConstants(result);
        }
        Bitmap sample = bitmap;
        int area = bitmap.getWidth() * bitmap.getHeight();
        if (area > SAMPLE_AREA) {
            double scale = Math.sqrt((double) SAMPLE_AREA / area);
            sample = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        int w = sample.getWidth();
        int h = sample.getHeight();
        int[] pixels = new int[w * h];
        sample.getPixels(pixels, 0, w, 0, 0, w, h);

        // Per 15-bit bucket: pixel count and channel sums.
        int[] counts = new int[1 << 15];
        long[] sums = new long[(1 << 15) * 3];
        for (int p : pixels) {
            if (Color.alpha(p) < 128) {
                continue;
            }
            int r = Color.red(p);
            int g = Color.green(p);
            int b = Color.blue(p);
            int bucket = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
            counts[bucket]++;
            sums[bucket * 3] += r;
            sums[bucket * 3 + 1] += g;
            sums[bucket * 3 + 2] += b;
        }
        List<int[]> groups = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            int n = counts[i];
            if (n > 0) {
                int color = Color.rgb((int) (sums[i * 3] / n), (int) (sums[i * 3 + 1] / n),
                        (int) (sums[i * 3 + 2] / n));
                groups.add(new int[]{color, n});
            }
        }
        Collections.sort(groups, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return Integer.compare(b[1], a[1]);
            }
        });
        for (int i = 0; i < groups.size() && i < MAX_COLORS; i++) {
            result.put(groups.get(i)[0], groups.get(i)[1]);
        }
        return new OverlayConstants(result);
    }
}
