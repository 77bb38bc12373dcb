/*
 * Shifts each child a little as the device tilts, using the rotation-vector sensor. The sensor is
 * registered while the layout is attached, visible, on a screen that is on, and at least partly on
 * screen at draw time; it is unregistered otherwise, which also snaps the children back to zero
 * offset. Each sensor event measures the tilt against the orientation captured by the first event
 * after registering, and updateChildTranslations eases every child toward its own maximum offset
 * scaled by the sine of that tilt.
 */
package com.example.ramdomwallpapertest.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import res.ResourceIds;

public class ParallaxLayout extends FrameLayout implements SensorEventListener,
        ViewTreeObserver.OnPreDrawListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Baseline rotation matrix from the first event after registration; null means the next event
     * sets a new baseline.
     */
    private float[] lastRotation;
    /**
     * Guards against double registration, since the attach, pre-draw, screen and visibility
     * callbacks can each ask to register.
     */
    private boolean registered = false;
    /**
     * Read once in the constructor; it picks which tilt angle drives which axis.
     */
    private boolean landscape = false;
    private Rect visibleRect;

    /**
     * Latest tilt angles in radians, index 0 driving X and index 1 driving Y.
     */
    private float[] targetTranslation = new float[2];
    /**
     * Time of the last child update in milliseconds; 0 means no update has run yet.
     */
    private long lastUpdateTime = 0;

    public ParallaxLayout(
            @NonNull Context context,
            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxLayout(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        visibleRect = new Rect();

        // 获取屏幕方向
        landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        // 启用硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Moves from a toward b by fraction t; with t at 0.3, each update closes 30% of the remaining
     * gap.
     */
    private static float lerp(float a, float b, float t) {
        return a * (1 - t) + b * t;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void registerSensor() {
        if (sensor != null && !registered) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            registered = true;
        }
    }

    /**
     * Clearing lastRotation makes the next registration take a fresh baseline, so children start
     * from rest rather than jumping by tilt that happened while paused.
     */
    private void unregisterSensor() {
        if (sensor != null && registered) {
            sensorManager.unregisterListener(this, sensor);
            registered = false;
            lastRotation = null;
            
            // 重置所有子View的位置
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setTranslationX(0);
                child.setTranslationY(0);
            }
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerSensor();
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterSensor();
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnPreDrawListener(this);
        }
    }

    /**
     * Runs before every frame: a layout scrolled fully off screen stops listening, and one that
     * comes back registers again. Returning true lets the frame draw.
     */
    public boolean onPreDraw() {
        if (getGlobalVisibleRect(visibleRect)) {
            registerSensor();
        } else {
            unregisterSensor();
        }
        return true;
    }

    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        // 1 and 0 are the View screen-on and screen-off states.
        if (screenState == 1) {
            this.registerSensor();
        } else if (screenState == 0) {
            this.unregisterSensor();
        }
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }

        float[] r = new float[9];
        SensorManager.getRotationMatrixFromVector(r, event.values);

        // The first event only records the baseline; no movement is computed from it.
        if (lastRotation == null) {
            lastRotation = r;
            return;
        }

        float[] a = new float[3];
        // Angle change of r relative to the baseline: a[1] is pitch and a[2] is roll, in radians.
        SensorManager.getAngleChange(a, r, lastRotation);

        if (landscape) {
            targetTranslation[0] = -a[1];
            targetTranslation[1] = a[2];
        } else {
            targetTranslation[0] = a[2];
            targetTranslation[1] = -a[1];
        }

        this.updateChildTranslations();
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 0 is View.VISIBLE; this also fires when an ancestor's visibility changes.
        if (visibility == 0) {
            this.registerSensor();
        } else {
            this.unregisterSensor();
        }
    }

    private void updateChildTranslations() {
        // 限制更新频率
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        
        long currentTime = System.currentTimeMillis();
        // Updates run only when more than 16 ms have passed since the last one; events arriving in
        // between are dropped, not queued.
        if (currentTime - lastUpdateTime > 16) { // 约60fps
            if (this.getGlobalVisibleRect(this.visibleRect)) {
                final float LERP_FACTOR = 0.3F;

                for (int i = 0; i < this.getChildCount(); ++i) {
                    View child = this.getChildAt(i);
                    // The cast holds because checkLayoutParams and the generateLayoutParams
                    // overrides give every child ParallaxLayoutParams.
                    ParallaxLayoutParams lp =
                            (ParallaxLayoutParams) child.getLayoutParams();

                    // The target offset is the child's maximum times the sine of the tilt: a 40px
                    // maximum at 0.5 rad of roll targets about 19.2px, and from 0 the lerp moves
                    // the child about 5.75px this step.
                    float tx = (float) (lp.targetTranslationX * Math.sin(targetTranslation[0]));
                    float ty = (float) (lp.targetTranslationY * Math.sin(targetTranslation[1]));

                    // 使用线性插值使移动更平滑
                    float lerpedTx = lerp(child.getTranslationX(), tx, LERP_FACTOR);
                    float lerpedTy = lerp(child.getTranslationY(), ty, LERP_FACTOR);

                    // 只在位移超过阈值时更新
                    if (Math.abs(lerpedTx - child.getTranslationX()) > 0.1f 
                            || Math.abs(lerpedTy - child.getTranslationY()) > 0.1f) {
                        child.setTranslationX(lerpedTx);
                        child.setTranslationY(lerpedTy);
                    }
                }
            }
            // Stamped after the loop whether or not the layout was visible, so the next 16 ms
            // window starts from here.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Children added without params fill the layout and, with zero maximum offsets, never move.
     */
    protected ParallaxLayout.ParallaxLayoutParams generateDefaultLayoutParams() {
        return new ParallaxLayout.ParallaxLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ParallaxLayout.ParallaxLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ParallaxLayout.ParallaxLayoutParams(this.getContext(), attrs);
    }

    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof ParallaxLayout.ParallaxLayoutParams;
    }

    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        return new ParallaxLayout.ParallaxLayoutParams(p);
    }

    public static class ParallaxLayoutParams extends LayoutParams {
        public float targetTranslationX = 0;
        public float targetTranslationY = 0;

        public ParallaxLayoutParams(int width, int height) {
            super(width, height);
        }

        public ParallaxLayoutParams(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.ParallaxLayout_Layout);
            // Offsets come from XML as whole pixels; missing attributes leave 0, which keeps the
            // child still.
            this.targetTranslationX = (float) a.getDimensionPixelOffset(ResourceIds.ParallaxLayout_Layout_translationX, 0);
            this.targetTranslationY = (float) a.getDimensionPixelOffset(ResourceIds.ParallaxLayout_Layout_translationY, 0);
            a.recycle();
        }

        public ParallaxLayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
