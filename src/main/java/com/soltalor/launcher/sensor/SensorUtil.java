/*
 * Turns accelerometer readings into shake callbacks through one process-wide instance. register
 * looks up the sensor service and the accelerometer and attaches a new inner listener. Each
 * reading is stored as the last event, and the ISensorCallback fires when the reading's x and y
 * components are large enough. setCallback should come before register, because checkShake calls
 * the callback without a null check. unregister needs register to have run, since sensorManager is
 * only set there.
 */
package com.soltalor.launcher.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorUtil {

    public static interface ISensorCallback {
        void onShake();
    }

    final class MySensorEventListener implements SensorEventListener {

        private void checkShake(SensorEvent event) {
            float x, y;
            x = event.values[0];
            y = event.values[1];
            // Compares the squared x-y magnitude with 200, which avoids a square root. For
            // example, x=10 and y=11 gives 221 and fires, while x=10 and y=9 gives 181 and does
            // not. The z axis is ignored.
            if (x * x + y * y > 200) {
                SensorUtil.this.callback.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorUtil.this.setLastEvent(event);
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                checkShake(event);
            }
        }
    }

    private static SensorUtil instance;
    private Context context;
    private MySensorEventListener listener;

    private SensorEvent lastEvent;

    private ISensorCallback callback;

    private SensorManager sensorManager;

    private SensorUtil(Context context) {
        this.context = context;
    }

    /**
     * The method is synchronized, so concurrent first calls still create a single instance; later
     * calls ignore their context and keep the one passed first.
     */
    public static synchronized SensorUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SensorUtil(context);
        }

        return instance;
    }

    private void setLastEvent(SensorEvent event) {
        lastEvent = event;
    }

    public void unregister() {
        sensorManager.unregisterListener(listener);
    }

    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each call creates a new listener and overwrites the field, so unregister only detaches
        // the listener from the latest register.
        listener = new MySensorEventListener();
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setCallback(ISensorCallback callback) {
        this.callback = callback;
    }

}
