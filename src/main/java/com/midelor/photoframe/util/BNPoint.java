package com.midelor.photoframe.util;

/**
 * Point (coordinate)
 * <p/>
 * This class models a point and facilities for finding distance between
 * two points
 */
public class BNPoint {

    float x; // x co-ordinate
    float y; // y co-ordinate

    float prevX; // The previous co-ordinate
    float prevY;
    boolean moved = false; // Tells whether the point has changed yet

    /**
     * Initialize Point
     */
    public BNPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Distance between two points
     */
    public static float distance(BNPoint p1, BNPoint p2) {
        // Either point being null gives a fixed distance of 10 instead of an exception.
        if (p1 == null || p2 == null)
            return 10f; // This is just a number
        else
            return (float) (Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)));
    }

    /**
     * Move the point, remembering the previous position
     */
    public void moveTo(float x, float y) {
        // prevX and prevY read 0 until the first move; moved is never cleared, so it stays true
        // after any move.
        this.prevX = this.x;
        this.prevY = this.y;
        this.moved = true;

        this.x = x;
        this.y = y;
    }
}
