/*
 * Stateless float helpers for linear mappings between ranges. No method checks for a zero divisor,
 * so float division yields infinity or NaN instead of throwing.
 */
package iconpack;

import android.graphics.Rect;

public abstract class CoordinateMath {
    public static float computeSlope(float xStart, float yStart, float xEnd, float yEnd) {
        return (xEnd - xStart) / (yEnd - yStart);
    }

    public static float getAspectRatio(Rect rect) {
        // A 200x100 rect gives 2.0.
        return ((float) rect.width()) / rect.height();
    }

    public static float mapToRange(float origin, float offset, float position, float slope) {
        return ((position - origin) / slope) + offset;
    }

    public static float normalizeValue(float min, float value, float max) {
        // Divides by max itself, not by max - min, so (15 - 5) / 20 = 0.5.
        return (value - min) / max;
    }

    public static float mapBackToOrigin(float max, float offset, float value, float delta) {
        return offset - (delta * (value - max));
    }

    public static float offsetFromScaledDelta(float base, float start, float end, float scale) {
        return base + ((end - start) * scale);
    }

    public static float solveOrigin(float value, float base, float offset, float slope) {
        return offset - ((base - value) / slope);
    }

    public static float scaleDelta(float min, float max, float base) {
        return base * (max - min);
    }
}
