package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Fog (weather 204), drawn with the canvas rather than OpenGL: soft white puffs drift slowly
 * across the screen, wrap around, and are pushed sideways by the workspace scroll.
 */
public class SteamView extends View implements ILiveWeatherView {
    private static final int PUFF_COUNT = 8;

    private final boolean interactive;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] puffX = new float[PUFF_COUNT];
    private final float[] puffY = new float[PUFF_COUNT];
    private final float[] puffRadius = new float[PUFF_COUNT];
    private final float[] puffSpeed = new float[PUFF_COUNT];
    private final RadialGradient[] puffShaders = new RadialGradient[PUFF_COUNT];
    private boolean running = true;

    /**
     * interactive: whether the view takes touches; otherwise they go to the views below.
     */
    public SteamView(Context context, boolean interactive) {
        super(context);
        this.interactive = interactive;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < PUFF_COUNT; i++) {
            // Puffs a third to two thirds of the width across, spread over the whole height.
            puffRadius[i] = w * (0.33f + random.nextFloat() * 0.33f);
            puffX[i] = random.nextFloat() * w;
            puffY[i] = (i + random.nextFloat()) * h / PUFF_COUNT;
            puffSpeed[i] = w * (0.0005f + random.nextFloat() * 0.001f) * (random.nextBoolean() ? 1 : -1);
            int alpha = 40 + random.nextInt(40);
            puffShaders[i] = new RadialGradient(0, 0, puffRadius[i], alpha << 24 | 0xFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        for (int i = 0; i < PUFF_COUNT; i++) {
            if (puffShaders[i] == null) {
                continue;
            }
            canvas.save();
            canvas.translate(puffX[i], puffY[i]);
            paint.setShader(puffShaders[i]);
            canvas.drawCircle(0, 0, puffRadius[i], paint);
            canvas.restore();
            puffX[i] = wrap(puffX[i] + puffSpeed[i], w, puffRadius[i]);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * A puff leaving one side by its whole radius comes back in on the other.
     */
    private static float wrap(float x, int w, float radius) {
        if (x > w + radius) {
            return -radius;
        }
        if (x < -radius) {
            return w + radius;
        }
        return x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interactive && super.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        running = false;
    }

    @Override
    public void onResume() {
        running = true;
        invalidate();
    }

    /**
     * Fog has no refresh effect.
     */
    @Override
    public void onWorkspaceRefreshed() {
    }

    /**
     * Fog does not touch the icons.
     */
    @Override
    public void setIconCallBack(IconCallBack callBack) {
    }

    /**
     * The puffs follow a third of the scroll, so the fog seems to lie behind the icons.
     */
    @Override
    public void setScrollSpeed(float speed) {
        for (int i = 0; i < PUFF_COUNT; i++) {
            puffX[i] = wrap(puffX[i] + speed / 3, getWidth(), puffRadius[i]);
        }
        invalidate();
    }

    @Override
    public void setScrollVelocity(int velocity) {
    }
}
