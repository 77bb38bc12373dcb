/*
 * Models the four sides of a resizable rectangle as enum constants, each holding a mutable
 * position. Because enum constants are singletons, these positions are global state shared by
 * every caller and by the static helpers getWidth and getHeight. Drag updates go through
 * clampPosition, which snaps a side onto the bounding Rect when it is within snapRadius and
 * otherwise keeps at least 40 units, plus an aspect-ratio-derived length, from the opposite side.
 * interpolate recomputes one side from the other three through CoordinateMath. isBlockedBy uses
 * the same helpers to test whether snapping a perpendicular side would push the ratio-bound
 * rectangle outside the Rect.
 */
package edges;

import android.graphics.Rect;
import iconpack.CoordinateMath;

public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * One value per constant, shared by every user, so reads of one edge inside another edge's
     * methods see whatever was last set on it.
     */
    private float position;

    // Snaps to the rect edge when close enough, otherwise keeps a minimum size of 40
    // against the opposite edge, also after applying the aspect ratio.
    private static float clampBottom(float y, Rect rect, float snapRadius, float aspectRatio) {
        float minSizeLimit;
        int rectBottom = rect.bottom;
        float bottom = rectBottom;
        // The drag is kept only when y is farther than snapRadius above rect.bottom; at or past
        // rect.bottom the difference is below snapRadius, so the edge snaps to rect.bottom.
        if (bottom - y >= snapRadius) {
            Edge edge = TOP;
            // NEGATIVE_INFINITY takes this limit out of the Math.max below when y is already more
            // than 40 past TOP.
            if (y > edge.getPosition() + 40.0f) {
                minSizeLimit = Float.NEGATIVE_INFINITY;
            } else {
                minSizeLimit = edge.getPosition() + 40.0f;
            }
            // Example: TOP 100, y 120, aspectRatio 2. (20·2) = 40 ≤ 40, so ratioLimit is 100 +
            // 40/2 = 120; minSizeLimit is 140 because 120 is not above 140; the result is max(120,
            // 120, 140) = 140.
            float ratioLimit = ((y - edge.getPosition()) * aspectRatio) <= 40.0f ? edge.getPosition() + (40.0f / aspectRatio) : Float.NEGATIVE_INFINITY;
            return Math.max(y, Math.max(ratioLimit, minSizeLimit));
        }
        return bottom;
    }

    private static float clampLeft(float x, Rect rect, float snapRadius, float aspectRatio) {
        float minSizeLimit;
        int rectLeft = rect.left;
        float left = rectLeft;
        // Mirror of clampBottom for the left side: the limits come from RIGHT and the result is a
        // minimum, so they can only push this side leftwards.
        if (x - left >= snapRadius) {
            Edge edge = RIGHT;
            if (x < edge.getPosition() - 40.0f) {
                minSizeLimit = Float.POSITIVE_INFINITY;
            } else {
                minSizeLimit = edge.getPosition() - 40.0f;
            }
            // Example: RIGHT 300, x 250, aspectRatio 1.5. minSizeLimit stays infinite because 250
            // < 260; 50/1.5 ≈ 33 ≤ 40, so ratioLimit is 300 − 60 = 240, and min gives 240.
            float ratioLimit = ((edge.getPosition() - x) / aspectRatio) <= 40.0f ? edge.getPosition() - (aspectRatio * 40.0f) : Float.POSITIVE_INFINITY;
            return Math.min(x, Math.min(ratioLimit, minSizeLimit));
        }
        return left;
    }

    private static float clampRight(float x, Rect rect, float snapRadius, float aspectRatio) {
        float minSizeLimit;
        int rectRight = rect.right;
        float right = rectRight;
        // Same shape as clampBottom but measured against LEFT; here the ratio check divides the
        // span by aspectRatio, whereas clampBottom multiplies it.
        if (right - x >= snapRadius) {
            Edge edge = LEFT;
            if (x > edge.getPosition() + 40.0f) {
                minSizeLimit = Float.NEGATIVE_INFINITY;
            } else {
                minSizeLimit = edge.getPosition() + 40.0f;
            }
            float ratioLimit = ((x - edge.getPosition()) / aspectRatio) <= 40.0f ? edge.getPosition() + (aspectRatio * 40.0f) : Float.NEGATIVE_INFINITY;
            return Math.max(x, Math.max(ratioLimit, minSizeLimit));
        }
        return right;
    }

    private static float clampTop(float y, Rect rect, float snapRadius, float aspectRatio) {
        float minSizeLimit;
        int rectTop = rect.top;
        float top = rectTop;
        // Mirror of clampBottom against BOTTOM: upper limits are combined with Math.min, and
        // POSITIVE_INFINITY removes an inactive limit.
        if (y - top >= snapRadius) {
            Edge edge = BOTTOM;
            if (y < edge.getPosition() - 40.0f) {
                minSizeLimit = Float.POSITIVE_INFINITY;
            } else {
                minSizeLimit = edge.getPosition() - 40.0f;
            }
            float ratioLimit = ((edge.getPosition() - y) * aspectRatio) <= 40.0f ? edge.getPosition() - (40.0f / aspectRatio) : Float.POSITIVE_INFINITY;
            return Math.min(y, Math.min(ratioLimit, minSizeLimit));
        }
        return top;
    }

    /**
     * Read straight from the shared positions, so the result is negative if TOP sits below BOTTOM.
     */
    public static float getHeight() {
        return BOTTOM.getPosition() - TOP.getPosition();
    }

    public static float getWidth() {
        return RIGHT.getPosition() - LEFT.getPosition();
    }

    /**
     * Lying exactly on a side of rect counts as inside; any single side beyond it makes the result
     * true.
     */
    private boolean isOutOfBounds(float top, float left, float bottom, float right, Rect rect) {
        if (top >= rect.top && left >= rect.left && bottom <= rect.bottom && right <= rect.right) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes only this edge from the other three so the rectangle matches aspectRatio. Each
     * constant has its own CoordinateMath helper, and the value read for this edge itself is not
     * passed in.
     */
    public void interpolate(float aspectRatio) {
        float newPosition;
        Edge leftEdge = LEFT;
        float left = leftEdge.getPosition();
        Edge topEdge = TOP;
        float top = topEdge.getPosition();
        Edge rightEdge = RIGHT;
        float right = rightEdge.getPosition();
        Edge bottomEdge = BOTTOM;
        float bottom = bottomEdge.getPosition();
        switch (this) {
            case LEFT:
                newPosition = CoordinateMath.mapBackToOrigin(top, right, bottom, aspectRatio);
                break;
            case TOP:
                newPosition = CoordinateMath.solveOrigin(left, right, bottom, aspectRatio);
                break;
            case RIGHT:
                newPosition = CoordinateMath.offsetFromScaledDelta(left, top, bottom, aspectRatio);
                break;
            case BOTTOM:
                newPosition = CoordinateMath.mapToRange(left, top, right, aspectRatio);
                break;
            default:
                return;
        }
        this.position = newPosition;
    }

    /**
     * LEFT and RIGHT clamp x and ignore y; TOP and BOTTOM clamp y and ignore x. The clamp helpers
     * read the opposite edge's current position, so that edge must already be up to date.
     */
    public void clampPosition(float x, float y, Rect rect, float snapRadius, float aspectRatio) {
        float clamped;
        if (this == LEFT) {
            clamped = clampLeft(x, rect, snapRadius, aspectRatio);
        } else if (this == TOP) {
            clamped = clampTop(y, rect, snapRadius, aspectRatio);
        } else if (this == RIGHT) {
            clamped = clampRight(x, rect, snapRadius, aspectRatio);
        } else if (this != BOTTOM) {
            return;
        } else {
            clamped = clampBottom(y, rect, snapRadius, aspectRatio);
        }
        this.position = clamped;
    }

    public float getPosition() {
        return this.position;
    }

    /**
     * Tests whether snapping a perpendicular edge onto rect would force this ratio-bound edge
     * outside it. The snapping edge is placed on its rect side, and the opposite edge is shifted
     * by the same distance the other way. This edge is then recomputed with the helper interpolate
     * uses, and the four sides are bounds-checked. Any other pairing, such as a parallel edge or
     * this edge itself, falls through to true.
     */
    public boolean isBlockedBy(Edge edge, Rect rect, float aspectRatio) {
        // Signed gap from edge's position to its rect side, which is the amount it would move when
        // snapped.
        float distance = edge.getDistance(rect);
        switch (this) {
            case LEFT: {
                Edge topEdge = TOP;
                if (edge.equals(topEdge)) {
                    float rectTop = rect.top;
                    // Example: TOP at 30 with rect.top 10 gives distance −20, so BOTTOM is tested
                    // at its position + 20.
                    float bottom = BOTTOM.getPosition() - distance;
                    float right = RIGHT.getPosition();
                    return isOutOfBounds(rectTop, CoordinateMath.mapBackToOrigin(rectTop, right, bottom, aspectRatio), bottom, right, rect);
                } else if (edge.equals(BOTTOM)) {
                    float rectBottom = rect.bottom;
                    float top = topEdge.getPosition() - distance;
                    float right = RIGHT.getPosition();
                    return isOutOfBounds(top, CoordinateMath.mapBackToOrigin(top, right, rectBottom, aspectRatio), rectBottom, right, rect);
                }
                break;
            }
            case TOP: {
                Edge leftEdge = LEFT;
                if (edge.equals(leftEdge)) {
                    float rectLeft = rect.left;
                    float right = RIGHT.getPosition() - distance;
                    float bottom = BOTTOM.getPosition();
                    return isOutOfBounds(CoordinateMath.solveOrigin(rectLeft, right, bottom, aspectRatio), rectLeft, bottom, right, rect);
                } else if (edge.equals(RIGHT)) {
                    float rectRight = rect.right;
                    float left = leftEdge.getPosition() - distance;
                    float bottom = BOTTOM.getPosition();
                    return isOutOfBounds(CoordinateMath.solveOrigin(left, rectRight, bottom, aspectRatio), left, bottom, rectRight, rect);
                }
                break;
            }
            case RIGHT: {
                Edge topEdge = TOP;
                if (edge.equals(topEdge)) {
                    float rectTop = rect.top;
                    float bottom = BOTTOM.getPosition() - distance;
                    float left = LEFT.getPosition();
                    return isOutOfBounds(rectTop, left, bottom, CoordinateMath.offsetFromScaledDelta(left, rectTop, bottom, aspectRatio), rect);
                } else if (edge.equals(BOTTOM)) {
                    float rectBottom = rect.bottom;
                    float top = topEdge.getPosition() - distance;
                    float left = LEFT.getPosition();
                    return isOutOfBounds(top, left, rectBottom, CoordinateMath.offsetFromScaledDelta(left, top, rectBottom, aspectRatio), rect);
                }
                break;
            }
            case BOTTOM: {
                Edge leftEdge = LEFT;
                if (edge.equals(leftEdge)) {
                    float rectLeft = rect.left;
                    float right = RIGHT.getPosition() - distance;
                    float top = TOP.getPosition();
                    return isOutOfBounds(top, rectLeft, CoordinateMath.mapToRange(rectLeft, top, right, aspectRatio), right, rect);
                } else if (edge.equals(RIGHT)) {
                    float rectRight = rect.right;
                    float left = leftEdge.getPosition() - distance;
                    float top = TOP.getPosition();
                    return isOutOfBounds(top, left, CoordinateMath.mapToRange(left, top, rectRight, aspectRatio), rectRight, rect);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * The gap is measured inward from the rect side, so a position past the side gives a negative
     * gap and counts as near.
     */
    public boolean isNearEdge(Rect rect, float radius) {
        switch (this) {
            case LEFT:
                return this.position - rect.left < radius;
            case TOP:
                return this.position - rect.top < radius;
            case RIGHT:
                return rect.right - this.position < radius;
            case BOTTOM:
                return rect.bottom - this.position < radius;
            default:
                return false;
        }
    }

    /**
     * Moves without any clamping or snapping; limits are left to the clamp methods.
     */
    public void offset(float delta) {
        this.position += delta;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    /**
     * Returns the rect side minus the position, positive when the side lies at a larger
     * coordinate. Example: LEFT at 30 and rect.left 10 give −20, the same value snapToRect would
     * return.
     */
    public float getDistance(Rect rect) {
        float distance;
        float current = this.position;
        if (this == LEFT) {
            distance = rect.left;
        } else if (this == TOP) {
            distance = rect.top;
        } else if (this == RIGHT) {
            distance = rect.right;
        } else if (this != BOTTOM) {
            distance = current;
        } else {
            distance = rect.bottom;
        }
        return distance - current;
    }

    /**
     * Places this edge on its rect side and returns the signed shift, e.g. LEFT moving from 30 to
     * 10 returns −20.
     */
    public float snapToRect(Rect rect) {
        float previous = this.position;
        if (this == LEFT) {
            this.position = rect.left;
        } else if (this == TOP) {
            this.position = rect.top;
        } else if (this == RIGHT) {
            this.position = rect.right;
        } else if (this == BOTTOM) {
            this.position = rect.bottom;
        }
        return this.position - previous;
    }
}
