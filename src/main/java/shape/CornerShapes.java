package shape;

import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

/** Small shapes popups draw at their edges. */
public final class CornerShapes {
    private CornerShapes() {
    }

    /**
     * A triangle width wide and height high, pointing down (under a popup above its anchor) or
     * up (over a popup below it).
     */
    public static Shape createArrowShape(float width, float height, boolean isDown) {
        Path path = new Path();
        if (isDown) {
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width / 2f, height);
        } else {
            path.moveTo(0, height);
            path.lineTo(width / 2f, 0);
            path.lineTo(width, height);
        }
        path.close();
        return new PathShape(path, width, height);
    }
}
