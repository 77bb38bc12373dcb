/*
 * Renders an animated sunny live-weather scene with OpenGL ES 1.0: a pulsing, slowly turning sun,
 * four pairs of light streaks, eight flare spots that sweep in and out after a delay, a background
 * glow, and a touch-triggered burst of rain and snow sprites. onSurfaceCreated loads every
 * texture. When the surface size changes, onSurfaceChanged sizes and places all components from
 * those textures against a 1080×1920 reference and sets a camera that maps world units to pixels,
 * so textures must be loaded before placement runs. Each onDrawFrame draws the components, applies
 * a night or day fade, advances every animation by the frame delta and requests the next frame
 * about 45 ms later. onTouch only records a touch; a later frame consumes it in updateRain, which
 * re-seeds the drops at the touched point.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.opengl.GLU;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soltalor.launcher.R;

import com.dutils.math.RandomUtils;
import com.dutils.math.Vector3;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSunnyRender extends LiveWeatherGLRender {
    /*
     * 纹理路径(R.drawable开头的变量)存放处
     */
    private int[] spotResIds = new int[] { R.drawable.p3, R.drawable.q3,
            R.drawable.r3, R.drawable.s3, R.drawable.t3, R.drawable.u3,
            R.drawable.v3, R.drawable.w3 };
    /**
     * Spot sizes in pixels at the 1080×1920 reference. placeSpots scales widths by height/1920 and
     * heights by width/1080, so on a 720×1280 surface the first spot becomes 153 by 66.
     */
    private int[] spotWidths = new int[] { 230, 280, 380, 430, 600, 580, 650,
            760 };
    private int[] spotHeights = new int[] { 100, 115, 170, 180, 250, 255, 325,
            380 };

    private int[] sunResId = new int[] { R.drawable.p5 };
    private int[] streakResIds = new int[] { R.drawable.q5, R.drawable.r5,
            R.drawable.s5, R.drawable.t5 };

    private int[] rainResIds = new int[] { R.drawable.o5, R.drawable.u5,
            R.drawable.w5, R.drawable.v5 };

    /**
     * Snow reuses four of the spot drawables; each is loaded by its own loadTexture call into
     * snowTextures.
     */
    private int[] snowResIds = new int[] { R.drawable.p3, R.drawable.s3,
            R.drawable.u3, R.drawable.v3 };

    private int[] glowResId = new int[] { R.drawable.n5 };

    /**
     * 记录上一次画光圈的时间，在下一次渲染时通过比较delta来确定是否进行画
     */
    private long spotStartTime = SystemClock.uptimeMillis();

    /***
     * 记录创建时间，超过800ms后才开始画雨水之类的效果
     */
    private long lastRayTime = SystemClock.uptimeMillis();

    private GLSunnySpot[] spots;
    private GLSunnyCompent[] sun;
    private GLSunnyCompent[] streaks;
    private GLSunnyCompent[] rain;
    private GLSunnyCompent[] snow;
    private GLSunnyCompent[] glow;
    /**
     * Shared by all drops: every placeRainDrop call overwrites it, and updateRain scales rain[0]'s
     * growth by whatever value the last call left.
     */
    private float dimFactor = 1.0f;
    /**
     * Milliseconds after spotStartTime before the spots appear. onDrawFrame sets both fields to -1
     * once the spots start, and updateSpots later restarts the wait with a random 5000–9000 ms.
     */
    private long spotDelay = 2500l;

    //touch interaction
    private float touchX = 0, touchY = 0;
    /**
     * Set by onTouch and cleared at the end of updateRain, and further touches are ignored while
     * it is true. updateRain runs only once 800 ms have passed since lastRayTime, so an earlier
     * touch stays pending until then.
     */
    private boolean touchPending = false;


    /**
     * Filled by loadTextures in onSurfaceCreated. The place methods read each entry's width,
     * height and textureId, so the entries are null until textures are loaded.
     */
    private TextureInfo[] spotTextures = new TextureInfo[8];
    private TextureInfo[] sunTexture = new TextureInfo[1];
    private TextureInfo[] streakTextures = new TextureInfo[4];
    private TextureInfo[] rainTextures = new TextureInfo[4];
    private TextureInfo[] snowTextures = new TextureInfo[4];
    private TextureInfo[] glowTexture = new TextureInfo[1];

    GLSunnyRender(Context context, LiveWeatherGLView parent) {
        super(context, parent);
        // Restamps the start of the 800 ms wait before rain and snow are drawn and updated.
        lastRayTime = SystemClock.uptimeMillis();

        spots = new GLSunnySpot[8];
        sun = new GLSunnyCompent[1];
        // Four pairs: slot 2i drives the pair's animation and slot 2i+1 receives copies of its
        // values, so this array is twice as long as the streak texture array.
        streaks = new GLSunnyCompent[8];
        rain = new GLSunnyCompent[4];
        snow = new GLSunnyCompent[4];
        glow = new GLSunnyCompent[1];

        for (int i = 0; i < 8; i++)
            spots[i] = new GLSunnySpot();
        sun[0] = new GLSunnyCompent();
        for (int i = 0; i < 8; i++)
            streaks[i] = new GLSunnyCompent();
        for (int i = 0; i < 4; i++)
            rain[i] = new GLSunnyCompent();
        for (int i = 0; i < 4; i++)
            snow[i] = new GLSunnyCompent();
        glow[0] = new GLSunnyCompent();
    }

    /**
     * Triangle ramp over one turn: alpha rises linearly to 1 at 3 rad, holds 1 until 2π − 3 ≈
     * 3.283185, then falls to 0 at 2π. For example, 1.5 gives 0.5 and 6.0 gives about 0.094.
     */
    private float fadeAlpha(float angle) {
        if (angle > 3 && angle < 3.283185f)
            return 1;
        else if (angle <= 3f) {
            return angle / 3;
        } else {
            return (float) ((2 * Math.PI - angle) / 3);
        }
    }

    /**
     * Returns speed × (1 + 0.6 × |π − angle|). With the spots' speed of 0.05236 this is about
     * 0.151 at angle 0 and 0.05236 at π, so a spot moves fast at both ends of its arc and slowly
     * in the middle.
     */
    private float driftStep(float angle, float speed) {
        if (angle <= Math.PI) {
            return (float) ((speed) + (speed * (Math.PI - angle) * 0.6f));
        } else {
            return (float) ((speed) + (speed * (angle - Math.PI) * 0.6f));
        }
    }

    /**
     * Scale grows linearly from 0.8 at angle 0 to 1.2 at π, then shrinks back to 0.8 at 2π; angle
     * π/2 gives 1.0.
     */
    private float pulseScale(float angle) {
        if (angle <= Math.PI)
            return (float) (0.8f + 0.4f * angle / Math.PI);
        else
            return (float) (0.4f - (0.4f * (angle - Math.PI) / Math.PI) + 0.8f);
    }

    /**
     * 背景渐变光
     *
     * @param width  屏幕宽
     * @param height 屏幕高
     */
    private void placeGlow(int width, int height) {
        // Without an icon callback the padding is 0, so the glow gets zero height.
        float paddingBottom = iconCallBack == null ? 0 : iconCallBack.getPaddingBottom();
        Vector3 position = new Vector3();
        // The world origin is the screen centre (see onSurfaceChanged), so x = −width/4 lies
        // halfway to the left edge, and y = (height − padding)/2 lies half the padding below the
        // top edge.
        position.x = -width * 0.25f;
        position.y = (height - paddingBottom) * 0.5f;
        position.z = 0;
        glow[0].setScale2(1);
        glow[0].setWidth(width * 0.5f);
        glow[0].setHeight(paddingBottom);

        glow[0].setPosition(position);
        glow[0].fillBuffers();
        glow[0].setTextureId(glowTexture[0].textureId);
    }

    private void placeSun(int width, int height) {
        Vector3 acceleration = new Vector3();
        Vector3 position = new Vector3();
        Vector3 rotation = new Vector3();
        // Scaled from the 1080×1920 reference, the point (−540, 960) is the top-left corner of the
        // visible plane.
        position.x = width * -540f / 1080f;
        position.y = height * 960f / 1920f;
        position.z = 0;
        rotation.x = 0;
        rotation.y = 0;
        rotation.z = 0;
        acceleration.x = (0);
        acceleration.y = (0);
        // Only z is non-zero; updateSun adds it to rotation.z on every frame, turning the sun by
        // −0.006 rad per frame.
        acceleration.z = (-0.006f - 0 * 0.008f);

        sun[0].setScale(0);

        // Drawn at four times the texture size, scaled by height/1920; a 100-pixel texture on a
        // 1920-high surface becomes 400 units.
        sun[0].setWidth(sunTexture[0].width * 4 * height / 1920f);
        sun[0].setHeight(sunTexture[0].height * 4 * height / 1920f);
        sun[0].setScale2(1);

        sun[0].setPosition(position);
        sun[0].setRotation(rotation);
        sun[0].setAcceleration(acceleration);
        sun[0].setPulseSize(0);
        // Both random values are durations in ms that updateSun passes to sineEase: pulseAmount is
        // the period of the size pulse and offsetX the period of the brightness swell.
        sun[0].setPulseAmount(RandomUtils.nextFloat(5500, 7000));
        sun[0].setBaseSize(0);
        sun[0].setOffsetX(RandomUtils.nextFloat(14000, 18000));
        sun[0].fillBuffers();
        sun[0].setTextureId(sunTexture[0].textureId);
    }

    private void placeStreaks(int width, int height) {
        Vector3 acceleration = new Vector3();
        Vector3 position = new Vector3();
        Vector3 rotation = new Vector3();
        Vector3 center = new Vector3();
        // All eight streaks get the same position, rotation vector and pivot centre, since every
        // size is taken from streakTextures[0].
        position.x = width * -300 / 1080f;
        position.y = height * 400 / 1920f;
        position.z = 0;
        rotation.x = width * -540 / 1080f;
        rotation.y = height * 960 / 1920f;
        rotation.z = 0;

        for (int i = 0; i < 4; i++) {
            acceleration.x = 0;
            acceleration.y = 0;
            acceleration.z = 0;
            streaks[i * 2].setScale(0);
            streaks[i * 2 + 1].setScale(0);
            streaks[i * 2].setWidth(streakTextures[0].width * 4 * height
                    / 1920f);
            streaks[i * 2 + 1].setWidth(streakTextures[0].width
                    * 4
                    * height
                    / 1920f);
            streaks[i * 2].setHeight(streakTextures[0].height * 4 * height / 1920f);
            streaks[i * 2 + 1].setHeight(streakTextures[0].height * 4
                    * height / 1920f);
            // Pivot offset of 0.6 × width to the right and 0.6 × height downward from the
            // position, which is 1.2 times the half size.
            center.x = streaks[i * 2].getWidth() * .5f * 1.2f;
            center.y = -streaks[i * 2].getHeight() * .5f * 1.2f;
            center.z = 0;
            streaks[i * 2].setScale2(1);
            streaks[i * 2 + 1].setScale2(1);

            streaks[i * 2].setPosition(position);
            streaks[i * 2 + 1].setPosition(position);
            streaks[i * 2].setRotation(rotation);
            streaks[i * 2 + 1].setRotation(rotation);
            streaks[i * 2].setAcceleration(acceleration);
            streaks[i * 2 + 1].setAcceleration(acceleration);
            // Pair i starts at a random angle in [−0.2 + 0.08i, −0.12 + 0.08i], so pair 3 starts
            // in [0.04, 0.12]. The same value is also stored as pulseAmount.
            float pulse = RandomUtils.nextFloat(-0.2f + 0.08f * i,
                    -0.12f + 0.08f * i);
            streaks[i * 2].setAngle(pulse);
            streaks[i * 2 + 1].setAngle(pulse);
            streaks[i * 2].setPulseSize(0);
            streaks[i * 2 + 1].setPulseSize(0);
            streaks[i * 2].setPulseAmount(pulse);
            streaks[i * 2 + 1].setPulseAmount(pulse);
            streaks[i * 2].setBaseSize(0);
            streaks[i * 2 + 1].setBaseSize(0);
            // Brightness cycle length in ms: 7500–8000 for pair 0, rising to 9000–9500 for pair 3,
            // so the pairs drift out of step.
            pulse = RandomUtils.nextFloat(7500 + i * 500,
                    8000 + i * 500);
            streaks[i * 2].setOffsetX(pulse);
            streaks[i * 2 + 1].setOffsetX(pulse);
            streaks[i * 2].setCenter(center);
            streaks[i * 2 + 1].setCenter(center);

            streaks[i * 2].fillBuffers();
            streaks[i * 2 + 1].fillBuffers();
            streaks[i * 2].setTextureId(streakTextures[0].textureId);
            streaks[i * 2 + 1].setTextureId(streakTextures[0].textureId);
        }
    }

    private void placeRain(int width, int height) {
        // With width 1080 the range is ±50; x = 30 then gives z = ±√(2500 − 900) = ±40.
        float x = RandomUtils.nextFloat(width * -50f / 1080f, width * 50f / 1080f);
        // This puts (x, z) on a circle of radius width × 50 / 1080. The sign picks the upper or
        // lower half.
        float z = (float) (RandomUtils.nextBoolean() ? -1 : 1) *
                (float) Math.sqrt(Math.pow(width * 50f / 1080f, 2) - Math.pow(x, 2));
        // Rain uses drop types 0–3 and snow types 4–7, which picks the branch in placeRainDrop.
        // All eight share one point on the circle, and firstTime = true lets the night dimming
        // apply.
        for (int i = 0; i < 4; i++) {
            rain[i].setWidth(rainTextures[i].width * height / 1920f);
            rain[i].setHeight(rainTextures[i].height * height / 1920f);
            rain[i].fillBuffers();
            rain[i].setTextureId(rainTextures[i].textureId);
            placeRainDrop(rain[i], i, x, z, true);
        }
        for (int i = 0; i < 4; i++) {
            snow[i].setWidth(snowTextures[i].width * height / 1920f);
            snow[i].setHeight(snowTextures[i].height * height / 1920f);
            snow[i].fillBuffers();
            snow[i].setTextureId(snowTextures[i].textureId);
            placeRainDrop(snow[i], i + 4, x, z, true);
        }
    }

    /**
     * 光圈，支持两个圈位置和大小
     *
     * @param width  屏幕宽
     * @param height 屏幕高
     */
    private void placeSpots(int width, int height) {
        for (int i = 0; i < 8; i++) {
            spots[i].setScale(0);
            // Quad size follows the texture scaled by height/1920, while the spot's own size comes
            // from the fixed tables.
            spots[i].setWidth(spotTextures[i].width * height / 1920f);
            spots[i].setHeight(spotTextures[i].height * height / 1920f);
            spots[i].setSpotWidth((int) (spotWidths[i] * height / 1920f));
            spots[i].setSpotHeight((int) (spotHeights[i] * width / 1080f));

            // Every spot starts at angle 0 with the same speed, so updateSpots moves all eight in
            // step and they wrap past 2π in the same frame.
            spots[i].setAngle(0);
            spots[i].setPhase(2.094395F);
            spots[i].setSpeed(0.05236F);
            spots[i].setOrbitX((int) (width * -500 / 1080f));
            spots[i].setOrbitY((int) (height * 900 / 1920f));

            spots[i].setScale2(1);
            spots[i].fillBuffers();
            spots[i].setTextureId(spotTextures[i].textureId);
            spots[i].refresh();
        }
    }

    /*
     * 把上面准备好的资源读取到显存去
     */
    private void loadTextures(GL10 gl) {
        // All six arrays must be filled before onSurfaceChanged runs the place methods, which
        // dereference these entries.
        for (int i = 0; i < 8; i++)
            spotTextures[i] = loadTexture(gl, spotResIds[i]);
        sunTexture[0] = loadTexture(gl, sunResId[0]);
        for (int i = 0; i < 4; i++)
            streakTextures[i] = loadTexture(gl, streakResIds[i]);
        for (int i = 0; i < 4; i++)
            rainTextures[i] = loadTexture(gl, rainResIds[i]);
        for (int i = 0; i < 4; i++)
            snowTextures[i] = loadTexture(gl, snowResIds[i]);
        glowTexture[0] = loadTexture(gl, glowResId[0]);
    }

    private boolean isNight() {
        boolean res = false;
        // Calendar.getInstance uses the default time zone, so hours 20–23 and 0–5 in local time
        // count as night.
        Calendar c = Calendar.getInstance();
        if (c != null) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour < 6 || hour >= 20)
                res = true;
        }
        return res;
    }

    private boolean isTouchEnabled() {
        boolean res = false;
        // Returns false when no icon callback is attached.
        if (iconCallBack != null)
            res = iconCallBack.isTouchEnabled();
        return res;
    }

    private void placeRainDrop(GLSunnyCompent drop, int dropType,
                               float xBase, float yBase, boolean firstTime) {
        Vector3 acceleration;
        Vector3 position;
        Vector3 rotation;
        float x = xBase, y = yBase, z = 0;

        // Zeroing the pulse restarts this drop's 1000 ms life in updateRain, which fades scale
        // from the 0.8 set below toward 0.
        drop.setPulseSize(0);
        // Dimming to 0.7 applies only to the first placement at night from placeRain; drops
        // re-placed by a touch always get 1.0.
        dimFactor = (isNight() && firstTime) ? 0.7f : 1.0f;

        // Each drop starts at the touched point in world units, or at the origin (the screen
        // centre) when conversion returns null.
        int[] coord = toWorldCoords((int) touchX, (int) touchY);
        if (coord == null)
            coord = new int[] { 0, 0 };
        position = new Vector3(coord[0], coord[1], 0);
        drop.setPosition(position);
        //这句话就剩下硬编码没搞了。 剩下的，都可以写到xml中去弄了
        drop.setScale2(dimFactor * 3);
        drop.setScale(0.8f);

        // Type 2 gets a fixed spin of −0.04, and type 1 gets a random start angle and a spin of
        // +0.04. Types 0 and 3 keep their existing rotation and acceleration, and snow types 4–7
        // are pushed outward.
        switch (dropType) {
            case 2:
                acceleration = new Vector3(0, 0, -0.04f);
                drop.setAcceleration(acceleration);
                break;
            case 1:
                rotation = new Vector3(0, 0, RandomUtils.nextFloat(0, 6.283185f));
                acceleration = new Vector3(0, 0, 0.04f);
                drop.setRotation(rotation);
                drop.setAcceleration(acceleration);
                break;
            case 0:
            case 3:
                break;
            default:
                // Snow type k lands at x = xBase + (k − 3)(xBase − cx), the touch plus (k − 2)
                // times the base offset. With offset (30, 40), type 4 lands at +(60, 80) and moves
                // (1.8, 2.4) per update; type 7 lands at +(150, 200).
                float xDiff = x - coord[0];
                float yDiff = y - coord[1];
                //snow再加个细腰效果
                xDiff *= (dropType - 3);
                yDiff *= (dropType - 3);
                drop.setScale2(dimFactor * 2);
                x += xDiff;
                y += yDiff;
                position = new Vector3(x, y, z);
                drop.setPosition(position);
                drop.setVelocity(new Vector3(xDiff * 0.06f, yDiff * 0.06f, 0));
                break;
        }
    }

    private void updateSun(long delta) {
        sun[0].update();
        Vector3 acceleration = sun[0].getAcceleration();
        Vector3 rotation = sun[0].getRotation();
        float pulseSize = sun[0].getPulseSize();
        float pulseAmount = sun[0].getPulseAmount();
        float baseSize = sun[0].getBaseSize();
        float offsetAmount = sun[0].getOffsetX();

        // delta2 is always 0, so the pulse range stays fixed at 0.95–1.05.
        float delta2 = 0 * 0.1f;
        // Over [0, d] the sine goes 0 → 1 → 0, so scale2 runs 0.95 → 1.05 → 0.95 within
        // pulseAmount ms; pulseAmount 6000 with pulseSize 3000 gives 1.05.
        float pulseScale = sineEase(pulseSize, 0.95f - delta2, 1.05f
                        + delta2, (float) (pulseAmount)
        );
        // Brightness swells from 0.3 to 1 and back over offsetAmount ms, and is applied through
        // setScale.
        float alpha = sineEase(baseSize, 0.3f, 1, (float) (offsetAmount));

        pulseSize += delta;
        baseSize += delta;

        // Each counter wraps to 0 once it passes its period, restarting its sine cycle; the values
        // above were computed from the time before this increment.
        if (baseSize > offsetAmount)
            sun[0].setBaseSize(0);
        else
            sun[0].setBaseSize(baseSize);
        if (pulseSize > pulseAmount)
            sun[0].setPulseSize(0);
        else
            sun[0].setPulseSize(pulseSize);

        sun[0].setScale(alpha);
        // The turn is added once per frame and ignores delta, so spin speed follows the frame
        // rate.
        rotation.z += acceleration.z;
        sun[0].setRotation(rotation);
        sun[0].setScale2(pulseScale);
    }

    private void updateStreaks(long delta) {
        for (int i = 0; i < 4; i++) {
            // Only the even slot of each pair is updated and read; its odd partner receives copies
            // of its values below.
            streaks[i * 2].update();

            float angle = streaks[i * 2].getAngle();
            Vector3 acceleration = streaks[i * 2].getAcceleration();
            Vector3 rotation = streaks[i * 2].getRotation();
            float pulseSize = streaks[i * 2].getPulseSize();
            float pulseAmount = streaks[i * 2].getPulseAmount();
            float baseSize = streaks[i * 2].getBaseSize();
            float offsetAmount = streaks[i * 2].getOffsetX();
            // Drawn on every frame but used only when the brightness cycle ends, as the pair's new
            // start angle in [−0.08 + 0.08i, 0.08i].
            float resetAngle = RandomUtils.nextFloat(-0.08f + 0.08f * i, 0 + 0.08f * i);

            // The two members pulse over different ranges, 0.9–1.35 and 1–1.25, so the pair's two
            // layers shift against each other.
            float pulseScale = sineEase(pulseSize, .9f, 1.35f, (float) (pulseAmount));
            float pulseScale2 = sineEase(pulseSize, 1, 1.25f, (float) (pulseAmount));
            float alpha = sineEase(baseSize, 0, 1, (float) (offsetAmount));
            pulseSize += delta;
            baseSize += delta;

            // At the end of a cycle only the counter and angle are reset; scale, rotation and
            // pulse keep last frame's values for this one frame.
            if (baseSize > offsetAmount) {
                streaks[i * 2].setBaseSize(0);
                streaks[i * 2 + 1].setBaseSize(0);
                streaks[i * 2].setAngle(resetAngle);
                streaks[i * 2 + 1].setAngle(resetAngle);
            } else {
                streaks[i * 2].setBaseSize(baseSize);
                streaks[i * 2 + 1].setBaseSize(baseSize);
                if (pulseSize > pulseAmount) {
                    streaks[i * 2].setPulseSize(0);
                    streaks[i * 2 + 1].setPulseSize(0);
                } else {
                    streaks[i * 2].setPulseSize(pulseSize);
                    streaks[i * 2 + 1].setPulseSize(pulseSize);
                }

                streaks[i * 2].setScale(alpha);
                streaks[i * 2 + 1].setScale(alpha);
                rotation.z += acceleration.z;
                streaks[i * 2].setRotation(rotation);
                streaks[i * 2 + 1].setRotation(rotation);
                // Both angles come from the leader's old angle, so on each frame the partner sits
                // 0.0003 above the leader's new angle instead of drifting on its own.
                streaks[i * 2].setAngle(angle - 0.0013f);
                streaks[i * 2 + 1].setAngle(angle - 0.001f);
                streaks[i * 2].setScale2(pulseScale);
                streaks[i * 2 + 1].setScale2(pulseScale2);
            }
        }
    }

    private void updateRain(long delta) {
        // Without a pending touch, x and y stay 0 and are not used, because drops are re-placed
        // only inside the touch branch.
        float x = 0, y = 0, z = 0;
        if (touchPending) {
            int[] coord = toWorldCoords((int) touchX, (int) touchY);
            x = RandomUtils.nextFloat(surfaceWidth * -50f / 1080f + coord[0],
                    surfaceWidth * 50f / 1080f + coord[0]);
            // This is the same circle of radius surfaceWidth × 50 / 1080, centred on the touched
            // point. z is then passed as the drop's y coordinate.
            z = (float) ((RandomUtils.nextBoolean() ? -1 : 1) *
                    Math.sqrt(Math.pow(surfaceWidth * 50f / 1080f, 2) - Math.pow(x - coord[0], 2)) + coord[1]);
            y = z;
        }

        // Taken from rain[0]'s life before this frame's loop and used as one easing factor for all
        // rain and snow. Pulse 450 with delta 45 gives 0.495, so rotation and drift run at about
        // half speed.
        float pulseSize = rain[0].getPulseSize() + delta;
        float percent = pulseSize / 1000f;

        for (int i = 0; i < 4; i++) {
            GLSunnyCompent drop = rain[i];
            if (touchPending) {
                placeRainDrop(drop, i, x, y, false);
            } else if (drop.getPulseSize() <= 1000) {
                drop.setPulseSize(drop.getPulseSize() + delta);
                pulseSize = drop.getPulseSize();
                // Scale falls linearly from 0.8 to 0; at 450 ms it is 0.8 × 0.55 = 0.44.
                drop.setScale(0.8f * ((1000 - pulseSize) / 1000f));

                if (i < 1) {
                    // rain[0] grows from 3 to 6 times dimFactor over its life; at 450 ms by day it
                    // is 4.35.
                    drop.setScale2(dimFactor * (3f + pulseSize / 1000f * 3f));
                } else if (i >= 1 && i < 4) {
                    // Types 1–3 turn by their acceleration.z, eased by (1 − percent); type 3 keeps
                    // whatever acceleration it already had.
                    drop.getRotation().add(new Vector3(0, 0, drop.getAcceleration()
                            .z * (1 - percent)));
                }
            } else
                break;
        }
        for (int i = 0; i < 4; i++) {
            GLSunnyCompent drop = snow[i];
            if (touchPending) {
                placeRainDrop(drop, i + 4, x, y, false);
            } else if (drop.getPulseSize() <= 1000) {
                drop.setPulseSize(drop.getPulseSize() + delta);
                pulseSize = drop.getPulseSize();
                drop.setScale(0.8f * ((1000 - pulseSize) / 1000f));

                Vector3 position = drop.getPosition();
                // Snow drifts outward along its velocity and slows as percent approaches 1.
                position.add(new Vector3(
                        drop.getVelocity().x * (1 - percent),
                        drop.getVelocity().y * (1 - percent),
                        drop.getVelocity().z * (1 - percent)));
            } else
                break;
        }
        // Cleared only after both loops, so onTouch can then accept the next touch.
        touchPending = false;
    }

    private void updateSpots(long delta) {
        for (int i = 0; i < 8; i++) {
            float angle = spots[i].getAngle();
            float speed = spots[i].getSpeed();
            // phase is a look-ahead angle used for the wrap test and for alpha and scale, while
            // the stored angle advances by the larger driftStep amount.
            float phase = angle + speed;

            // Wrapping past 2π hides the spot and restarts the wait: onDrawFrame stops drawing and
            // updating spots until the new 5000–9000 ms delay has passed.
            if (phase > Math.PI * 2F) {
                spots[i].setAngle(0);
                spots[i].setScale(0);
                spots[i].setScale2(1);

                spotStartTime = SystemClock.uptimeMillis();
                spotDelay = RandomUtils.nextInt(5000, 9000);
            } else {

                spots[i].setAngle(angle + driftStep(angle, speed));
                spots[i].setScale(fadeAlpha(phase));
                spots[i].setScale2(pulseScale(phase));
            }

            spots[i].refresh();
        }
    }

    /**
     * By day every component gets fadeIn on each frame; setComponentsAlpha is the night
     * counterpart, and onDrawFrame picks one of the two on every frame.
     */
    private void resetComponents() {
        for (int i = 0; i < 8; i++)
            streaks[i].fadeIn();
        for (int i = 0; i < 8; i++)
            spots[i].fadeIn();
        for (int i = 0; i < 4; i++)
            snow[i].fadeIn();
        sun[0].fadeIn();
        for (int i = 0; i < 4; i++)
            rain[i].fadeIn();
        glow[0].fadeIn();
    }

    private void setComponentsAlpha() {
        for (int i = 0; i < 8; i++)
            streaks[i].fadeTo(0);
        for (int i = 0; i < 8; i++)
            spots[i].fadeTo(0);
        for (int i = 0; i < 4; i++)
            snow[i].fadeTo(0);
        sun[0].fadeTo(0);
        // At night the rain alone gets a fade target of 0.5 rather than 0.
        for (int i = 0; i < 4; i++)
            rain[i].fadeTo(0.5f);
        glow[0].fadeTo(0);
    }

    /**
     * 正弦插值，t是当前已经过去的时间(pulseSize)
     * b是初始值 c是峰值  d是持续时间
     */
    private float sineEase(float t, float b, float c, float d) {
        // sin(tπ/d) is 0 at t = 0 and at t = d, and 1 at t = d/2. For example, b 0.3, c 1, t 1500,
        // d 6000 gives 0.3 + 0.7 × 0.707 ≈ 0.795. Callers reset t to 0 once it exceeds d.
        return (float) (b + (c - b) * (Math.sin(t * Math.PI / d)));
    }

    public void release() {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        long currentTime = SystemClock.uptimeMillis();
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        /**
         * 画上面的光圈效果
         */
        if (currentTime - spotStartTime > spotDelay) {
            for (int i = 0; i < 8; i++)
                spots[i].draw(gl, frameAlpha);
            // With both fields at −1, currentTime − (−1) > −1 holds on every later frame, so spots
            // keep drawing and updating until updateSpots stores a new start time.
            spotStartTime = -1;
            spotDelay = -1;
        }

        /*
         * 画太阳效果
         */
        for (int i = 0; i < 8; i++) {
            // Draw order sets the layering: spots first, then streaks, sun, rain and snow, with
            // the glow last.
            streaks[i].drawWithOffset(gl, frameAlpha);
        }
        sun[0].draw(gl, frameAlpha);
        /*
         * 画雨水之类的效果
         */
        if (currentTime - lastRayTime > 800) {
            for (int i = 0; i < 4; i++)
                rain[i].draw(gl, frameAlpha);
            for (int i = 0; i < 4; i++)
                snow[i].draw(gl, frameAlpha);
        }
        /*
         * 画背景渐变光
         */
        glow[0].draw(gl, frameAlpha);

        if (isNight())
            setComponentsAlpha();
        else
            resetComponents();

        long delta = frameDelta(45);
        // This test runs after the draw step, so in the frame that reveals the spots the −1 values
        // make it pass as well.
        if (currentTime - spotStartTime > spotDelay)
            updateSpots(delta);
        updateSun(delta);
        updateStreaks(delta);
        if (currentTime - lastRayTime > 800) {
            updateRain(delta);
        }

        /*
         * 按每帧45ms限制帧率
         */
        long renderTime = 45 - (SystemClock.uptimeMillis() - currentTime);
        scheduleNextFrame((int) Math.max(0, renderTime));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        /*
         * 尺寸变化的时候先把位置之类的定完
         */
        if (this.surfaceWidth != width || this.surfaceHeight != height) {
            placeSpots(width, height);
            placeSun(width, height);
            placeStreaks(width, height);
            placeRain(width, height);
            placeGlow(width, height);
        }

        this.surfaceWidth = width;
        this.surfaceHeight = height;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 45° vertical field of view, with near plane 1 and far plane 5000.
        GLU.gluPerspective(gl, 45f, width * 1f / height, 1f, 5000f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        /*
         * 摄像机距离使45度视角正好看到整个屏幕高度
         */
        GLU.gluLookAt(gl, 0, 0, height * 1.207107f, 0, 0, 0, 0, 1, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        /*
         * 开启顶点数组
         */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        //然后开启纹理
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // GL_MODULATE multiplies each texel by the current colour, so a colour set before drawing
        // scales a texture's colour and alpha.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        //加载纹理
        loadTextures(gl);
    }

    /*
     * touch事件出动
     */
    @Override
    public void onTouch(float x, float y, int action) {
        // A touch is recorded only on ACTION_DOWN, only while isTouchEnabled() returns false, and
        // only when no earlier touch is still waiting for updateRain.
        if (!isTouchEnabled() && action == MotionEvent.ACTION_DOWN && touchPending == false) {
            touchX = x;
            touchY = y;
            touchPending = true;
        }
    }
}
