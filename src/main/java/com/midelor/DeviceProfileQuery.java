package com.midelor;

import android.graphics.PointF;

/**
 * One reference profile's value of a field, at that profile's size in dp, for
 * DeviceProfile.computeWeightedValue.
 */
public class DeviceProfileQuery {
    public PointF dimensions;
    public float value;

    public DeviceProfileQuery(float dpWidth, float dpHeight, float value) {
        this.dimensions = new PointF(dpWidth, dpHeight);
        this.value = value;
    }
}
