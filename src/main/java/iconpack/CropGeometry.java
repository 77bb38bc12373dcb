/*
 * Hit-tests a touch against the corners, edges and interior of a crop rectangle and reports which
 * CropHandle it grabbed. It also reports the offset from the touch to the part of the rectangle
 * that handle moves. getTouchRadius sets the hit tolerance at 24 density-independent pixels.
 * Whether interior touches beat edge touches depends on CropOverlayView.isEdgeTouchPreferred.
 */
package iconpack;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.welrovan.lib.theme.cropwindow.CropOverlayView;
import p5.CropHandle;

public abstract class CropGeometry {
    private static boolean isFreeCropAllowed() {
        return !CropOverlayView.isEdgeTouchPreferred();
    }

    /**
     * Returns a Pair of Float offsets from the touch to the handle's corner, edge or centre, and
     * side handles leave the other axis at 0. For example, TOP_LEFT with left 100, top 50 and a
     * touch at (110, 60) gives (-10, -10). A null handle gives null.
     */
    public static Pair getHandleOffset(CropHandle handle, float x, float y,
                                       float left, float top, float right, float bottom) {
        if (handle == null) {
            return null;
        }
        float offsetX = 0.0f;
        float offsetY = 0.0f;

        switch (handle) {
            case TOP_LEFT:
                offsetX = left - x;
                offsetY = top - y;
                break;
            case TOP_RIGHT:
                offsetX = right - x;
                offsetY = top - y;
                break;
            case BOTTOM_LEFT:
                offsetX = left - x;
                offsetY = bottom - y;
                break;
            case BOTTOM_RIGHT:
                offsetX = right - x;
                offsetY = bottom - y;
                break;
            case LEFT:
                offsetX = left - x;
                break;
            case TOP:
                offsetY = top - y;
                break;
            case RIGHT:
                offsetX = right - x;
                break;
            case BOTTOM:
                offsetY = bottom - y;
                break;
            case CENTER:
                offsetX = (left + right) / 2.0f - x;
                offsetY = (top + bottom) / 2.0f - y;
                break;
        }

        return new Pair(offsetX, offsetY);
    }

    /**
     * Tests run in a fixed priority: the four corners, then the interior when free crop is
     * allowed, then the top, bottom, left and right edges, then the interior otherwise, and null
     * when nothing matches. So when edge touch is preferred, a touch just inside an edge selects
     * that edge rather than CENTER.
     */
    public static CropHandle getTouchedHandle(
            float x, float y,
            float cropX, float cropY,
            float cropR, float cropB,
            float touchRadius) {

        // Corner zones are squares of side 2 * touchRadius, not circles.
        if (isNearPoint(x, y, cropX, cropY, touchRadius)) {
            return CropHandle.TOP_LEFT;

        } else if (isNearPoint(x, y, cropR, cropY, touchRadius)) {
            return CropHandle.TOP_RIGHT;

        } else if (isNearPoint(x, y, cropX, cropB, touchRadius)) {
            return CropHandle.BOTTOM_LEFT;

        } else if (isNearPoint(x, y, cropR, cropB, touchRadius)) {
            return CropHandle.BOTTOM_RIGHT;

        } else if (isPointInside(x, y, cropX, cropY, cropR, cropB)
                && isFreeCropAllowed()) {
            return CropHandle.CENTER;

        } else if (isNearHorizontalEdge(x, y, cropX, cropR, cropY, touchRadius)) {
            return CropHandle.TOP;

        } else if (isNearHorizontalEdge(x, y, cropX, cropR, cropB, touchRadius)) {
            return CropHandle.BOTTOM;

        } else if (isNearVerticalEdge(x, y, cropX, cropY, cropB, touchRadius)) {
            return CropHandle.LEFT;

        } else if (isNearVerticalEdge(x, y, cropR, cropY, cropB, touchRadius)) {
            return CropHandle.RIGHT;

        } else if (isPointInside(x, y, cropX, cropY, cropR, cropB)
                && !isFreeCropAllowed()) {
            return CropHandle.CENTER;

        } else {
            return null;
        }
    }

    public static float getTouchRadius(Context context) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 24 dp become 48 px at density 2.0.
        return TypedValue.applyDimension(1, 24.0f, context.getResources().getDisplayMetrics());
    }

    private static boolean isPointInside(float x, float y, float left, float top, float right, float bottom) {
        // Strict comparisons leave points exactly on the border outside.
        return x > left && x < right && y > top && y < bottom;
    }

    private static boolean isNearPoint(float x, float y, float targetX, float targetY, float touchRadius) {
        return Math.abs(x - targetX) <= touchRadius && Math.abs(y - targetY) <= touchRadius;
    }

    private static boolean isNearHorizontalEdge(float x, float y, float cropX, float cropR, float edgeY, float touchRadius) {
        // The band covers only x strictly between the left and right sides.
        return x > cropX && x < cropR && Math.abs(y - edgeY) <= touchRadius;
    }

    private static boolean isNearVerticalEdge(float x, float y, float edgeX, float cropY, float cropB, float touchRadius) {
        return Math.abs(x - edgeX) <= touchRadius && y > cropY && y < cropB;
    }
}
