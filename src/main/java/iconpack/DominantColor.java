/*
 * Estimates a representative colour from a bitmap in two ways. findDominantColor samples a grid of
 * pixels, picks the hue with the largest summed saturation times value, and returns one sampled
 * pixel of that hue. getUniformCornerColor returns a corner colour only when four inset corner
 * pixels agree within a small tolerance, and defaultColor otherwise.
 */
package iconpack;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

public abstract class DominantColor {
    /**
     * Returned by getUniformCornerColor whenever no uniform corner colour is found.
     */
    public static int defaultColor = -15584170;

    public static int getDominantColor(Bitmap src) {
        return findDominantColor(src, 20);
    }

    public static int findDominantColor(Bitmap src, int numColors) {
        int dominantHue = -1;
        // A null bitmap returns -1, which as an ARGB int is opaque white.
        if (src == null) {
            return -1;
        }
        int height = src.getHeight();
        int width = src.getWidth();
        // The step puts roughly numColors points on the grid. For example, 100x100 with 20 gives
        // sqrt(500) = 22, sampling x and y at 0, 22, 44, 66 and 88 for 25 points. Bitmaps with
        // fewer pixels than numColors round the step to 0, hence the clamp to 1.
        int increment = (int) Math.sqrt(height * width / numColors);
        if (increment < 1) {
            increment = 1;
        }
        float[] hsl = new float[3];
        float[] weights = new float[360];
        // Keeps only the first numColors opaque samples for the second pass, while later samples
        // still add to the hue weights.
        int[] pixels = new int[numColors];
        int index = 0;
        float maximumWeight = -1.0f;
        // Sample the bitmap on a grid and weight each hue by saturation * value
        for (int y = 0; y < height; y += increment) {
            for (int x = 0; x < width; x += increment) {
                int color = src.getPixel(x, y);
                // Pixels under half alpha are skipped, and the rest are forced fully opaque before
                // conversion.
                if (((color >> 24) & 255) >= 128) {
                    int argb = color | -16777216;
                    Color.colorToHSV(argb, hsl);
                    int hue = (int) hsl[0];
                    if (hue >= 0 && hue < 360) {
                        if (index < numColors) {
                            pixels[index] = argb;
                            index++;
                        }
                        float weight = weights[hue] + (hsl[1] * hsl[2]);
                        weights[hue] = weight;
                        if (weight > maximumWeight) {
                            maximumWeight = weight;
                            dominantHue = hue;
                        }
                    }
                }
            }
        }
        // Among kept samples with the winning hue, those with the same quantised value and
        // saturation pool their s * v scores. The sample that takes a pool past the best score so
        // far becomes the result. If no opaque pixel was seen, nothing matches and Color.BLACK is
        // returned.
        SparseArray<Float> scores = new SparseArray<>();
        float bestScore = -1.0f;
        int bestColor = Color.BLACK;
        for (int i = 0; i < index; i++) {
            int color = pixels[i];
            Color.colorToHSV(color, hsl);
            if (((int) hsl[0]) == dominantHue) {
                float s = hsl[1];
                float v = hsl[2];
                int key = (int) (10000.0f * v) + ((int) (100.0f * s));
                float score = s * v;
                Float oldValue = scores.get(key);
                if (oldValue != null) {
                    score += oldValue.floatValue();
                }
                scores.put(key, score);
                if (score > bestScore) {
                    bestScore = score;
                    bestColor = color;
                }
            }
        }
        return bestColor;
    }

    public static int getUniformCornerColor(Bitmap bmp) {
        int cornerWidth;
        if (bmp == null) {
            return defaultColor;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int padding = 0;
        while (true) {
            if (padding >= width || padding >= height) {
                break;
            }
            // Walks down the diagonal past pixels equal to 0 (fully transparent black) to find the
            // image's padding.
            if (bmp.getPixel(padding, padding) == 0) {
                padding++;
            } else {
                // Samples sit 4 pixels inside the padding at each corner, so for 100x100 with
                // padding 2 they are (6,6), (94,6), (6,94) and (94,94).
                cornerWidth = padding + 4;
                if (cornerWidth >= width || cornerWidth >= height) {
                    return defaultColor;
                }
                int cornerSize1 = bmp.getPixel(cornerWidth, cornerWidth);
                int cornerSize2 = bmp.getPixel((width - padding) - 4, cornerWidth);
                int y = (height - padding) - 4;
                int cornerSize3 = bmp.getPixel(cornerWidth, y);
                int cornerSize4 = bmp.getPixel((width - padding) - 4, y);
                int tl = Math.max(Math.max(Color.red(cornerSize1), Color.red(cornerSize3)), Math.max(Color.red(cornerSize2), Color.red(cornerSize4)));
                int al = Math.min(Math.min(Color.red(cornerSize1), Color.red(cornerSize3)), Math.min(Color.red(cornerSize2), Color.red(cornerSize4)));
                int tb = Math.max(Math.max(Color.blue(cornerSize1), Color.blue(cornerSize3)), Math.max(Color.blue(cornerSize2), Color.blue(cornerSize4)));
                int ab = Math.min(Math.min(Color.blue(cornerSize1), Color.blue(cornerSize3)), Math.min(Color.blue(cornerSize2), Color.blue(cornerSize4)));
                int tg = Math.max(Math.max(Color.green(cornerSize1), Color.green(cornerSize3)), Math.max(Color.green(cornerSize2), Color.green(cornerSize4)));
                int ag = Math.min(Math.min(Color.green(cornerSize1), Color.green(cornerSize3)), Math.min(Color.green(cornerSize2), Color.green(cornerSize4)));
                // Each of red, green and blue must span at most 5 across the four samples; alpha
                // is not compared, and the top-left sample is returned.
                if (Math.abs(tl - al) > 5 || Math.abs(tb - ab) > 5 || Math.abs(tg - ag) > 5) {
                    return defaultColor;
                }
                return cornerSize1;
            }
        }
        // Reached when the diagonal is transparent all the way.
        return defaultColor;
    }

}
