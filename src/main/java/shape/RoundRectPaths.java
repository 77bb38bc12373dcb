package shape;

import android.graphics.Path;
import android.graphics.RectF;

/** Rounded-rectangle outlines, written into a path that is reused. */
public final class RoundRectPaths {
    private RoundRectPaths() {
    }

    /** Replaces path's contents with bounds rounded by radius on every corner. */
    public static void addRoundRect(Path path, RectF bounds, float radius) {
        path.reset();
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }
}
