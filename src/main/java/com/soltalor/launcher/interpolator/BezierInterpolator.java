/*
 * Eases an animation along a cubic Bezier curve. The constructor samples the curve at steps+1
 * evenly spaced parameter values into paired x and y tables. getInterpolation maps its input onto
 * the x range, finds the bracketing samples and blends their y values. It then rescales the result
 * so the start point gives 0 and the end point gives 1.
 */
package com.soltalor.launcher.interpolator;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    private PointF controlPoint1;
    private PointF controlPoint2;
    private PointF startPoint;
    private PointF endPoint;
    private float[] xValues;
    private float[] yValues;
    private int steps;

    public BezierInterpolator(PointF controlPoint1, PointF controlPoint2 ){
        this(controlPoint1,controlPoint2,null,null,100);
    }


    /**
     * Null start or end points default to (0,0) and (1,1); the two-argument form uses these with
     * 100 steps, giving 101 samples per axis.
     */
    public BezierInterpolator(PointF controlPoint1, PointF controlPoint2, PointF startPoint, PointF endPoint, int steps) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.steps = steps;
        if (startPoint == null) {
            this.startPoint = new PointF(0, 0);
        } else {
            this.startPoint = startPoint;
        }
        if (endPoint == null) {
            this.endPoint = new PointF(1, 1);
        } else {
            this.endPoint = endPoint;
        }
        computeSamples();
    }

    private void computeSamples() {
        xValues = new float[steps + 1];
        yValues = new float[steps + 1];
        for (int i = 0; i <= steps; ++i) {
            float t = i * 1.0f / steps;
            // Cubic Bernstein form: at t = 0 the sample is the start point and at t = 1 it is the
            // end point.
            xValues[i] = (1 - t) * (1 - t) * (1 - t) * startPoint.x + 3 * t * (1 - t) * (1 - t) * controlPoint1.x + 3 * t * t * (1 - t) * controlPoint2.x + t * t * t * endPoint.x;
            yValues[i] = (1 - t) * (1 - t) * (1 - t) * startPoint.y + 3 * t * (1 - t) * (1 - t) * controlPoint1.y + 3 * t * t * (1 - t) * controlPoint2.y + t * t * t * endPoint.y;
        }
    }


    @Override
    public float getInterpolation(float input) {
        // With the default endpoints x equals input; with start.x 0.2 and end.x 0.6, input 0.5
        // gives x 0.4.
        float x = (1 - input) * startPoint.x + input * endPoint.x;
        if (x >= xValues[xValues.length - 1]) {
            return (yValues[yValues.length - 1] - startPoint.y) / (endPoint.y - startPoint.y);
        } else if (x <= xValues[0]) {
            return (yValues[0] - startPoint.y) / (endPoint.y - startPoint.y);
        }
        int pos = -1;
        // Takes the first segment whose half-open interval holds x, so the result is only unique
        // where the sampled x values rise monotonically.
        for (int i = 0; i < xValues.length - 1; ++i) {
            if (x >= xValues[i] && x < xValues[i + 1]) {
                pos = i + 1;
                break;
            }
        }
        float y = 0;
        if (pos > 0) {
            int prev = pos - 1;
            // For samples at 0.48 and 0.52 and x 0.5, dxScale is 0.5 and y is the midpoint of the
            // two sampled y values.
            float dxScale = (x - xValues[prev]) / Math.abs(xValues[pos] - xValues[prev]);
            y = (1 - dxScale) * yValues[prev] + dxScale * yValues[pos];
        }
        // Rescale y so that the start point maps to 0 and the end point to 1
        y = (y - startPoint.y) / (endPoint.y - startPoint.y);
        return y;
    }


}
