package geometry;

/**
 * One shape of RayBackground, in pixels relative to the canvas centre: type 0 is a circle
 * (centerX, centerY, radius), type 1 a rectangle (left, top, right, bottom).
 */
public class ShapeParams {
    public int type;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int centerX;
    public int centerY;
    public int radius;
}
