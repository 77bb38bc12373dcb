/*
 * Simulates and draws dandelion seeds with OpenGL ES. Seeds start to the left of the view and
 * drift right, and each frame onDrawFrame shifts them by scroll offset or wind, draws them by
 * state and then advances them through updateSeeds. State changes come from drawing (take-off,
 * attaching to icons), from scrolling (wind gusts and waking seeds) and from two Handler timers
 * whose work is queued onto the GL thread. The counters freeCount, fallingCount and bloomedCount
 * follow those changes and control when seeds are added or removed.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.opengl.GLU;
import android.os.Handler;
import android.os.SystemClock;

import com.soltalor.launcher.R;

import com.dutils.math.RandomUtils;
import com.dutils.math.Vector3;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders dandelion seeds that drift in 3D, fly off in wind gusts and settle on launcher icons. A
 * seed's state: 0 drifts and may take off or attach; 1 tilts toward its sway or
 * drift angle and then becomes 2; 2 waits until flutterTask or a wake sends it to 4; 4 moves by
 * its velocity and returns to 0 once it passes groundY; 8 slides toward an icon and then becomes
 * 32; 32 stays on the icon until freed to 16; 16 drifts like 0 and may be reset to 0.
 */
public class GLDandelionRender extends LiveWeatherGLRender {
    /**
     * Shared by all instances; set to 1000 * scale in onSurfaceChanged and used as the depth at
     * which a seed's scale reaches zero.
     */
    private static float depthRange = 0;
    /**
     * Height above the bottom of the surface (a sixth of the surface height) at which a rising
     * state-4 seed returns to state 0.
     */
    private float groundY = 0;
    /**
     * Scroll-velocity magnitude (500 * scale) above which seeds are woken and a wind gust starts.
     */
    private float swayLimit = 0;
    /**
     * Seeds counted as free: each created seed adds one, take-off and icon attachment subtract
     * one, launch and release add one back; the code keeps it near 25.
     */
    private int freeCount = 0;
    /**
     * Seeds in states 1 and 2; tryTakeOff allows at most 6.
     */
    private int fallingCount = 0;
    /**
     * Seeds resting on icons (state 32), limited in onDrawFrame to 1.5 times the icon count.
     */
    private int bloomedCount = 0;
    private int iconCount = 0;
    private ArrayList seeds = new ArrayList();
    private float scale = 0;
    private boolean needsRebuild = false;
    private float cameraZ = 0;
    public int windMode = 0;
    private long windStartTime = 0;
    private long windEndTime = 0;
    /**
     * Scratch vectors shared by initSeed, isOffscreen and updateSeeds, which run on the GL thread.
     */
    Vector3 velocity = new Vector3();
    Vector3 rotationDelta = new Vector3();
    Vector3 position = new Vector3();
    Vector3 tilt = new Vector3();
    Vector3 wind = new Vector3();
    Vector3 scratchVector = new Vector3();
    Vector3 tempVector = new Vector3();
    private LiveWeatherGLRender.TextureInfo[] textures = new LiveWeatherGLRender.TextureInfo[6];
    private int textureIds[] = {
            R.drawable.u1, R.drawable.v1, R.drawable.w1,
            R.drawable.x1, R.drawable.y1, R.drawable.z1};
    /**
     * Every 6 seconds, gives one waiting state-2 seed a chance to launch.
     */
    public Runnable flutterTask = new Runnable() {
        @Override
        public void run() {
            // The seeds belong to the GL thread, so the change is made there.
            view.queueEvent(() -> launchRandomSeed());
            handler.postDelayed(this, 6000);
        }
    };
    /**
     * Every 8 seconds, releases some seeds resting on icons.
     */
    public Runnable gustTask = new Runnable() {
        @Override
        public void run() {
            view.queueEvent(() -> promoteBloomed());
            handler.postDelayed(this, 8000);
        }
    };
    public Handler handler = new Handler();

    GLDandelionRender(Context context, LiveWeatherGLView view) {
        super(context, view);
    }

    /**
     * Each state-32 seed is released to state 16 when RandomUtils.nextInt(1, 100) returns more
     * than 60, and it moves from the bloomed count back to the free count.
     */
    private void promoteBloomed() {
        for (int n = 0; n < seeds.size(); n++) {
            GLDandelionSeed seed = (GLDandelionSeed) seeds.get(n);
            if (seed != null && seed.state == 32) {
                if (RandomUtils.nextInt(1, 100) > 60) {
                    seed.state = 16;
                    freeCount++;
                    bloomedCount--;
                }
            }
        }
    }

    /**
     * A free-floating state-16 seed is returned to state 0 only when its position maps to a screen
     * cell with no icon; a null cell leaves it unchanged.
     */
    private void clearSeedIfHit(GLDandelionSeed fluffySeed, float halfWidth, float halfHeight) {
        int cell[] = toScreenCoords((int) fluffySeed.position.x, (int) fluffySeed.position.y);
        if (cell != null) {
            if (iconCallBack != null) {
                if (iconCallBack.isIconAt(cell[0], cell[1])) {
                    return;
                }
            }
            fluffySeed.state = 0;
            fluffySeed.alive = true;
        }
    }

    /**
     * A state-0 seed within 150 * scale of the z = 0 plane takes off when its bottom edge lies
     * between 1 and 4 scale units above the bottom of the visible area at its depth; e.g. with
     * scale 2 the band is 2 to 8 units.
     */
    private boolean tryTakeOff(GLDandelionSeed seed, float halfWidth, float halfHeight) {
        // half of the visible height at the seed's depth (tan(22.5°) for the 45° field of view)
        float halfViewHeight = (cameraZ - seed.getPosition().z) * 2 * 0.207107f;
        if (Math.abs(seed.getPosition().z) > scale * 150f) {
            return false;
        }
        if (seed.state != 0) {
            return false;
        }
        if (fallingCount >= 6) {
            return false;
        }
        if ((seed.position.y - seed.getHeight() / 2) + halfViewHeight > scale * 1f &&
                (seed.position.y - seed.getHeight() / 2) + halfViewHeight < scale * 4f) {
            // Take-off moves the seed from free to falling, and a new seed is added when the free
            // count drops below 25.
            seed.state = 1;
            int n = --freeCount;
            fallingCount++;
            if (n < 25) {
                seeds.add(createSeed(surfaceWidth, surfaceHeight));
            }
            return true;
        }
        return false;
    }

    /**
     * The seed's end point is converted to screen pixels using the visible height at its depth,
     * and the icon margins at that cell decide whether it attaches.
     */
    private void attachToIcon(GLDandelionSeed seed, float halfWidth, float halfHeight) {
        if (Math.abs(seed.getPosition().z) > scale * 135f) {
            return;
        }
        float screenScale = surfaceHeight / ((cameraZ - seed.getPosition().z) * 0.414214f * 2f);
        int cell[] = toScreenCoords((int) (seed.getEndX() * screenScale), (int) (screenScale * seed.getEndY()));
        int[] margins = null;
        if (cell != null) {
            if (iconCallBack != null) {
                margins = iconCallBack.getIconMargins(cell[0], cell[1]);
            }
            if (margins != null) {
                // An icon is present, so the seed is marked not alive even when it is too large
                // for the margins and stays in state 0.
                seed.alive = false;
                // Margins 0 and 2 are compared with half the seed's width and margins 1 and 3 with
                // half its height.
                if (margins[0] < seed.getWidth() / 2 || margins[2] < seed.getWidth() / 2 ||
                        margins[1] < seed.getHeight() / 2 || margins[3] < seed.getHeight() / 2) {
                    return;
                }
                seed.state = 8;
                // Stores the current position as the start point; state 8 in updateSeeds rebuilds
                // the position from it on each update.
                seed.wind(new Vector3(
                        seed.getPosition().x,
                        seed.getPosition().y,
                        seed.getPosition().z));
                seed.computeAcc();
                return;
            }
            // Cell with no icon margins: the seed stays in state 0 and is marked alive.
            seed.alive = true;
        }
    }

    /**
     * A mesh counts as off screen when it is past the view at its own depth. The left limit
     * reaches -1.5 view widths, further than the right, so seeds placed to the left by initSeed
     * can drift in.
     */
    private boolean isOffscreen(GLMesh m, float ew, float eH, float camZ) {
        float w = m.getWidth(), h = m.getHeight();
        position.set(m.getPosition());
        // visible height at this depth for the 45° field of view
        float worldH = (camZ - position.z) * 2f * 0.414214f, worldW = ew / eH * worldH;
        if (position.x - w > worldW || position.x + w < -1.5f * worldW) return true;
        if (position.y - h > worldH / 2f || position.y + h < -worldH / 2f) return true;
        return false;
    }

    private void clearSeeds() {
        seeds.clear();
        freeCount = 0;
        fallingCount = 0;
        bloomedCount = 0;
    }

    /**
     * Each new seed counts as free from the start, so callers that add seeds rely on this
     * increment.
     */
    private GLDandelionSeed createSeed(int screenWidth, int screenHeight) {
        GLDandelionSeed seed = new GLDandelionSeed();
        initSeed(seed, screenWidth, screenHeight);
        freeCount++;
        return seed;
    }

    private void initSeeds(int winWidth, int winHeight) {
        clearSeeds();
        for (int n = 0; n < 25; n++) {
            seeds.add(createSeed(winWidth, winHeight));
        }
    }

    /**
     * Must run before any seed is initialised, because initSeed reads width, height and texture id
     * from these entries.
     */
    private void loadTextures(GL10 gl) {
        for (int n = 0; n < 6; n++) {
            textures[n] = loadTexture(gl, textureIds[n]);
        }
    }

    /**
     * Places the seed to the left of the view (x between -1.5 and -0.6 surface widths) with a
     * rightward x velocity. Deep seeds (z below -100 * scale) have a half chance of moving toward
     * the camera.
     */
    private void initSeed(GLDandelionSeed fluffySeed, int winWidth, int winHeight) {
        TextureInfo textureInfo;
        position.x = RandomUtils.nextFloat((-winWidth) * 1.5f, (-winWidth) * 0.6f);
        position.y = RandomUtils.nextFloat((-winHeight) * 0.45f, winHeight * 0.5f);
        position.z = RandomUtils.nextFloat((-400f) * scale, scale * 400f);
        velocity.x = RandomUtils.nextFloat(winWidth * 0.0012f, winWidth * 0.002f);
        velocity.y = RandomUtils.nextFloat((-winWidth) * 0.0016f, 0.0025f * winWidth);
        if (position.z < (-100f * scale) && RandomUtils.nextBoolean()) {
            velocity.z = RandomUtils.nextFloat(winWidth * 0.001f, winWidth * 0.0022f);
        } else {
            velocity.z = RandomUtils.nextFloat((-winWidth) * 0.0018f, winWidth * 0.0023f);
        }
        rotationDelta.x = 0f;
        rotationDelta.y = 0f;
        rotationDelta.z = RandomUtils.nextFloat(-0.007f, 0.007f);
        // Spin rates between -0.003 and 0.003 become 0.003, so no seed spins more slowly than
        // that.
        if (rotationDelta.z > -0.003f && rotationDelta.z < 0.003f) {
            rotationDelta.z = 0.003f;
        }
        tilt.x = 0f;
        tilt.y = 0f;
        tilt.z = 0f;
        // Seeds in front of z = 0 are drawn at full scale; behind it the scale falls linearly,
        // e.g. z = -400 * scale with depthRange 1000 * scale gives 0.6.
        float depth = position.z;
        if (depth > 0f) {
            depth = 0f;
        }
        fluffySeed.setScale(Math.abs(1 - Math.abs(depth / depthRange)));
        fluffySeed.setVelocity(velocity);
        fluffySeed.setAcceleration(rotationDelta);
        fluffySeed.setPosition(position);
        fluffySeed.setRotation(tilt);
        int n;
        // The texture depends on depth and z velocity: seeds that are deep and move fast toward
        // the camera get the highest indices, and seeds that are not moving toward the camera get
        // the lowest.
        if (position.z <= scale * 150f || velocity.z >= 0) {
            float speedZ = velocity.z;
            if (speedZ >= 1.0E-5f) {
                if (position.z < (-scale) * 300f && speedZ > winWidth * 0.0019f) {
                    n = RandomUtils.nextInt(4, 6);
                } else {
                    n = RandomUtils.nextInt(2, 5);
                }
            } else {
                n = RandomUtils.nextInt(0, 2);
            }
        } else {
            n = RandomUtils.nextInt(2, 4);
        }
        // Only texture 5 is sized by the screen scale; the others use the texture's own size.
        if (n != 5) {
            textureInfo = textures[n];
            fluffySeed.setWidth(textureInfo.width);
            textureInfo = textures[n];
            fluffySeed.setHeight(textureInfo.height);
        } else {
            textureInfo = textures[n];
            fluffySeed.setWidth(textureInfo.width * scale);
            textureInfo = textures[n];
            fluffySeed.setHeight(textureInfo.height * scale);
        }
        fluffySeed.fillBuffers();
        // Sway and drift are the positive and negative tilt limits, in radians, that state 1 turns
        // the seed toward.
        if (n == 0) {
            fluffySeed.setSway(1.30899f);
            fluffySeed.setDrift(-1.29154f);
        } else if (n == 1) {
            fluffySeed.setSway(1.37881f);
            fluffySeed.setDrift(-1.41371f);
        } else if (n == 2) {
            fluffySeed.setSway(1.23918f);
            fluffySeed.setDrift(-1.29154f);
        } else if (n == 3) {
            fluffySeed.setSway(1.22173f);
            fluffySeed.setDrift(-1.25663f);
        } else if (n == 4) {
            fluffySeed.setSway(1.309f);
            fluffySeed.setDrift(-1.18682f);
        } else if (n == 5) {
            fluffySeed.setSway(1.22173f);
            fluffySeed.setDrift(-1.23918f);
        }
        fluffySeed.setTextureId(textures[n].textureId);
        fluffySeed.init(fluffySeed.getWidth() * 2f);
        fluffySeed.state = 0;
    }

    /**
     * Does nothing while the icon callback reports busy; otherwise every tilting or waiting seed
     * is launched.
     */
    private void wakeSeeds() {
        if (iconCallBack != null) {
            if (iconCallBack.isBusy()) {
                return;
            }
        }
        for (int n = 0; n < seeds.size(); n++) {
            launchSeed((GLDandelionSeed) seeds.get(n));
        }
    }

    private void launchSeed(GLDandelionSeed fluffySeed) {
        if (iconCallBack != null) {
            if (iconCallBack.isBusy()) {
                return;
            }
        }
        // Only seeds in states 1 and 2 launch; they move from falling back to free, and the y
        // velocity is made non-negative so the seed rises.
        if (fluffySeed.state == 1 || fluffySeed.state == 2) {
            fluffySeed.state = 4;
            freeCount++;
            fallingCount--;
            Vector3 velocity = fluffySeed.getVelocity();
            if (velocity.y < 0) {
                velocity.y = -velocity.y;
            }
            fluffySeed.setVelocity(velocity);
        }
    }

    private void refreshSeeds() {
        for (int n = 0; n < seeds.size(); n++) {
            settleSeed((GLDandelionSeed) seeds.get(n));
        }
    }

    /**
     * Attached seeds (8) and resting seeds (32) are released to state 16; only state 32 adjusts
     * the counters, because attaching does not decrement freeCount.
     */
    private void settleSeed(GLDandelionSeed fluffySeed) {
        int n = fluffySeed.state;
        if (n == 8 || n == 32) {
            if (n == 32) {
                freeCount++;
                bloomedCount--;
            }
            fluffySeed.state = 16;
        }
    }

    private void updateSeeds(long time) {
        // Normalises movement to 60 frames per second: a 35 ms delta gives a factor of 2.1.
        float frameScale = time / 16.666666f;
        long windStartTime = getWindStartTime();
        long windEndTime = getWindEndTime();
        if (windMode != 0) {
            // The end time gains 30 per computeWind call, so a gust lasts about 22 updates,
            // however much clock time passes.
            if (windEndTime - windStartTime > 660L) {
                resetWind();
            } else {
                setWind(computeWind(windMode));
            }
        }
        for (int i = 0; i < seeds.size(); i++) {
            GLDandelionSeed seed = (GLDandelionSeed) seeds.get(i);
            // Off-screen seeds are removed while more than 25 are free, with i stepped back so the
            // next seed is not skipped; otherwise the seed is recycled in place.
            if (isOffscreen(seed, surfaceWidth, surfaceHeight, cameraZ)) {
                if (freeCount > 25) {
                    seeds.remove(i);
                    freeCount--;
                    i--;
                    continue;
                }
                initSeed(seed, surfaceWidth, surfaceHeight);
            }
            int n = seed.state;
            // Tilting: each update turns the seed by a random 0.02 to 0.07 toward its sway (if
            // tilt is non-negative) or its drift limit, and it becomes state 2 once past that
            // limit.
            if (n == 1) {
                tilt.set(seed.getRotation());
                if (tilt.z >= 0f && tilt.z < seed.getSway()) {
                    rotationDelta.x = 0f;
                    rotationDelta.y = 0f;
                    rotationDelta.z = RandomUtils.nextFloat(0.02f, 0.07f);
                } else if (tilt.z >= seed.getDrift() && tilt.z < 0f) {
                    rotationDelta.x = 0f;
                    rotationDelta.y = 0f;
                    rotationDelta.z = RandomUtils.nextFloat(-0.07f, -0.02f);
                } else {
                    seed.state = 2;
                    continue;
                }
                seed.getRotation().add(rotationDelta);
                continue;
            }
            // Launched seed: moves by its velocity, and any tilt beyond ±0.392699 is eased back by
            // 0.03 per update.
            if (n == 4) {
                velocity.set(seed.getVelocity());
                velocity.scale(frameScale);
                seed.getPosition().add(velocity);
                updateSeedScale(seed);
                tilt.set(seed.getRotation());
                if (tilt.z >= 0.392699f) {
                    rotationDelta.x = 0f;
                    rotationDelta.y = 0f;
                    rotationDelta.z = -0.03f;
                    seed.getRotation().add(rotationDelta);
                } else if (tilt.z <= -0.392699f) {
                    rotationDelta.x = 0f;
                    rotationDelta.y = 0f;
                    rotationDelta.z = 0.03f;
                    seed.getRotation().add(rotationDelta);
                }
                if (seed.getPosition().y + surfaceHeight / 2f > groundY) {
                    seed.state = 0;
                }
                continue;
            }
            // Attached seed: the distance returned by move is applied along the slope of the
            // seed's velocity from the stored start point, and at twice its width the seed rests
            // on the icon.
            if (n == 8) {
                Vector3 position = seed.getPosition();
                position.set(seed.getWind());
                float advance = seed.move(time);
                position.x += advance;
                position.y += seed.getVelocity().y *
                        advance / seed.getVelocity().x;
                position.z += 0f;
                rotationDelta = computeSeedDrift(seed, frameScale);
                seed.getRotation().add(rotationDelta);
                if (advance >= seed.getWidth() * 2f) {
                    seed.state = 32;
                    bloomedCount++;
                    if (--freeCount < 25) seeds.add(createSeed(surfaceWidth, surfaceHeight));
                }
                continue;
            }
            // Only states 0 and 16 get the drifting motion below.
            if (n != 0 && n != 16) {
                continue;
            }
            velocity.set(seed.getVelocity());
            velocity.scale(frameScale);
            int windMode = this.windMode;
            // During a gust, the tilt leans 0.03 per update toward the wind direction until it is
            // near ±0.392699; without wind it rocks by computeSeedDrift.
            if (windMode == 1) {
                if (seed.getRotation().z - 0.03f > -0.392699f) {
                    rotationDelta.x = 0f;
                    rotationDelta.y = 0f;
                    rotationDelta.z = -0.03f;
                    seed.getRotation().add(rotationDelta);
                }
            } else if (windMode == 2) {
                if (seed.getRotation().z + 0.03f < 0.392699f) {
                    rotationDelta.x = 0f;
                    rotationDelta.y = 0f;
                    rotationDelta.z = 0.03f;
                    seed.getRotation().add(rotationDelta);
                }
            } else {
                rotationDelta = computeSeedDrift(seed, frameScale);
                seed.getRotation().add(rotationDelta);
            }
            seed.getPosition().add(velocity);
            updateSeedScale(seed);
        }
    }

    /**
     * Launches at most one seed: state-2 seeds are checked in list order and each passes when
     * RandomUtils.nextInt(1, 100) returns more than 80, so seeds earlier in the list get the first
     * chance.
     */
    private void launchRandomSeed() {
        if (iconCallBack != null) {
            if (iconCallBack.isBusy()) {
                return;
            }
        }
        for (int n = 0; n < seeds.size(); n++) {
            if (((GLDandelionSeed) seeds.get(n)).state == 2) {
                if (RandomUtils.nextInt(1, 100) > 80) {
                    ((GLDandelionSeed) seeds.get(n)).state = 4;
                    tempVector = ((GLDandelionSeed) seeds.get(n)).getVelocity();
                    if (tempVector.y < 0) {
                        tempVector.y = -tempVector.y;
                    }
                    ((GLDandelionSeed) seeds.get(n)).setVelocity(tempVector);
                    freeCount++;
                    fallingCount--;
                    return;
                }
            }
        }
    }

    /**
     * Gives the gust force for the current step, counted in 30-unit steps from the start time. For
     * example, with scale 2 the force is 20, 30 and 40 for steps 1 to 3 and then falls by 2 each
     * step to 2 at step 22. Mode 1 blows toward negative x.
     */
    public Vector3 computeWind(int n) {
        long windStartTime = getWindStartTime();
        long windEndTime = getWindEndTime();
        // On the first call start and end are equal, so the end moves ahead to make the first step
        // 1 rather than 0.
        if (windEndTime == windStartTime) {
            windEndTime += 30L;
            setWindEndTime(windEndTime);
        }
        setWindEndTime(windEndTime + 30L);
        float curve = windCurve(scale * 5f, 22, (int) ((windEndTime - windStartTime) / 30L),
                scale * 5f, 3, scale * 1f, 20);
        if (curve < 0f) {
            curve = 0f;
        }
        Vector3 wind = new Vector3(n == 1 ? -curve : curve, 0f, 0f);
        return wind;
    }

    public long getWindStartTime() {
        return windStartTime;
    }

    public long getWindEndTime() {
        return windEndTime;
    }

    /**
     * Returns the seed's spin scaled by frameScale. If applying it would push the tilt past
     * ±0.392699, both the returned step and the stored spin change sign, so the seed rocks back
     * and forth; e.g. tilt 0.39 with spin 0.005 at factor 2.1 gives -0.0105.
     */
    public Vector3 computeSeedDrift(GLDandelionSeed seed, float frameScale) {
        Vector3 delta = new Vector3();
        Vector3 acc = new Vector3();
        Vector3 current = new Vector3();
        delta.set(seed.getAcceleration());
        delta.scale(frameScale);
        current.set(seed.getRotation());
        current.add(delta);
        if (current.z > 0.392699f || current.z < -0.392699f) {
            delta.z = -delta.z;
            acc.set(seed.getAcceleration());
            acc.z = -acc.z;
            seed.setAcceleration(acc);
        }
        return delta;
    }

    /**
     * Under scrollLock, returns the pending scroll offset after shrinking it by 0.8 (10 gives 8,
     * then 6.4 on the next call), and drops it to 0 once its magnitude is below 1.
     */
    public float takeOffset() {
        synchronized (scrollLock) {
            if (scrollOffset < 1 && scrollOffset > -1) {
                scrollOffset = 0;
                scrollConsumed = true;
                return 0;
            }
            scrollOffset *= 0.8f;
            scrollConsumed = true;
            return scrollOffset;
        }
    }

    public Vector3 getWind() {
        return wind;
    }

    /**
     * Rises linearly for the first riseSteps steps, then falls by fallRate per step, and gives 0
     * after lastStep; the result can go negative, which computeWind clamps.
     */
    public float windCurve(float base,
                           int lastStep,
                           int step,
                           float riseRate,
                           int riseSteps,
                           float fallRate,
                           int fallSteps) {
        if (step > lastStep) return 0;
        if (step <= riseSteps && riseSteps > 0) return base + step * riseRate;
        return base + riseSteps * riseRate - (step - riseSteps) * fallRate;
    }

    public void setWind(Vector3 wind) {
        this.wind = wind;
    }

    /**
     * Starts a gust only when none is running: a scroll velocity above swayLimit gives mode 2 and
     * one below -swayLimit gives mode 1. Setting equal start and end times is what computeWind
     * checks for the first step.
     */
    public void startWindGust(int n, long currentTime) {
        if (getWindStartTime() <= 0) {
            if (n > swayLimit) {
                windMode = 2;
            } else if (n < -swayLimit) {
                windMode = 1;
            } else return;
            setWindStartTime(currentTime);
            setWindEndTime(currentTime);
        }
    }

    public void startTimers() {
        handler.postDelayed(flutterTask, 6000L);
        handler.postDelayed(gustTask, 8000L);
    }

    /**
     * Zero start time lets startWindGust begin the next gust.
     */
    public void resetWind() {
        windMode = 0;
        setWindStartTime(0L);
        setWindEndTime(0L);
        setWind(Vector3.ZERO);
    }

    public void setWindStartTime(long timeMs) {
        this.windStartTime = timeMs;
    }

    public void setWindEndTime(long timeMs) {
        this.windEndTime = timeMs;
    }

    /**
     * The flag is cleared at the end of the next frame, after it has woken and released seeds.
     */
    public void requestRebuild() {
        if (iconCallBack != null) {
            if (iconCallBack.isBusy()) {
                return;
            }
        }
        needsRebuild = true;
    }

    /**
     * Same depth scale as initSeed, capped at 1.
     */
    public void updateSeedScale(GLDandelionSeed fluffySeed) {
        float depthMeters = fluffySeed.getPosition().z;
        if (depthMeters > 0) depthMeters = 0;
        float scale = Math.abs(1 - Math.abs(depthMeters / depthRange));
        if (scale > 1) scale = 1;
        fluffySeed.setScale(scale);
    }

    public void stopTimers() {
        handler.removeCallbacks(flutterTask);
        handler.removeCallbacks(gustTask);
    }

    /**
     * The order of steps is draw, then updateSeeds, then schedule the next frame, aiming for one
     * frame every 35 ms.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        long currentTimeMillis = SystemClock.uptimeMillis();
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        float takeOffset = takeOffset();
        int horizontalSkew = getScrollVelocity();
        // Offsets of magnitude 15 or more are dropped for this frame rather than applied.
        if (takeOffset <= -15f || takeOffset >= 15f) {
            takeOffset = 0f;
        }
        iconCount = 0;
        if (iconCallBack != null) iconCount = iconCallBack.getIconCount();
        boolean iconsActive = false;
        if (iconCallBack != null) {
            // Seeds attach to or rest on icons only when icons are ready, not busy, hidden or
            // animating, and at least one exists.
            iconsActive = iconCallBack.isReady() && (!iconCallBack.isBusy() && !iconCallBack.isHidden()
                    && !iconCallBack.isAnimating() && iconCount != 0);
        }
        boolean busy = false;
        if (iconCallBack != null) busy = iconCallBack.isBusy();
        // Fast scrolling, a large pending offset or a rebuild request launches waiting seeds.
        if (needsRebuild || Math.abs(horizontalSkew) > swayLimit || Math.abs(takeOffset) > 1f) {
            wakeSeeds();
        }
        // Releases seeds from icons when the icons cannot host them.
        if (needsRebuild || !iconsActive) {
            refreshSeeds();
        }
        startWindGust(horizontalSkew, SystemClock.uptimeMillis());
        Vector3 wind = getWind();
        int i = 0;
        while (i < seeds.size()) {
            GLDandelionSeed seed = (GLDandelionSeed) seeds.get(i);
            // Tilting, waiting, attaching and resting seeds stay put; all others are moved by the
            // wind during a gust, or by the scroll offset otherwise.
            if (seed.state != 1 && seed.state != 8 &&
                    seed.state != 2 && seed.state != 32) {
                if (windMode != 0) {
                    seed.moveBy(wind.x, wind.y, wind.z);
                } else {
                    seed.moveBy(takeOffset, 0f, 0f);
                }
            }
            if (isInView(seed, surfaceWidth / 2f, surfaceHeight / 2f)) {
                int state = seed.state;
                if (state == 0) {
                    seed.draw(gl, frameAlpha);
                    if (!busy && windMode == 0) {
                        // Take-off is tried before attachment, and attachment stops once bloomed
                        // seeds reach 1.5 times the icon count (e.g. 30 for 20 icons).
                        if (!tryTakeOff(seed, surfaceWidth / 2f, surfaceHeight / 2f)) {
                            if (iconsActive && !(bloomedCount >= iconCount * 1.5f)) {
                                attachToIcon(seed, surfaceWidth / 2f, surfaceHeight / 2f);
                            }
                        }
                    }
                } else if (state == 1 || state == 2) {
                    if (!busy) {
                        seed.drawOffset(gl, 0f, seed.getHeight() / 2f, 0f, frameAlpha);
                    }
                } else if (state == 4) {
                    // The x offset works out to 0 here. The y offset shrinks from half the seed
                    // height at the bottom of the surface to 0 at groundY; e.g. height 40 and
                    // groundY 320 give 10 at a distance of 160.
                    float xRatio = 0f / groundY;
                    float dist = seed.getPosition().y + surfaceHeight / 2f;
                    float offsetX = 0f - xRatio * dist;
                    float offsetY = seed.getHeight() / 2f - dist * (seed.getHeight() / 2f / groundY);
                    if (offsetX < -1.0E-6f) {
                        offsetX = 0f;
                    }
                    if (offsetY < -1.0E-6f) {
                        offsetY = 0f;
                    }
                    seed.drawOffset(gl, offsetX, offsetY, 0f, frameAlpha);
                } else if (state == 8) {
                    if (!iconsActive) {
                        seed.state = 16;
                    } else {
                        seed.draw(gl, frameAlpha);
                    }
                } else if (state == 16) {
                    seed.draw(gl, frameAlpha);
                    if (iconsActive) clearSeedIfHit(seed, surfaceWidth / 2f, surfaceHeight / 2f);
                } else if (state == 32) {
                    seed.draw(gl, frameAlpha);
                }
            }
            i++;
        }
        setFrameState(0);
        updateSeeds(frameDelta(35L));
        needsRebuild = false;
        // Elapsed drawing time is subtracted from 35 ms; e.g. a 12 ms frame waits 23 ms.
        int delay = 35 - (int) (SystemClock.uptimeMillis() - currentTimeMillis);
        scheduleNextFrame(delay <= 0 ? 0L : (long) delay);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int win_w, int win_h) {
        // Re-derives sizes and reseeds only on a real size change, restarting both timers without
        // posting them twice.
        if (surfaceWidth != win_w || surfaceHeight != win_h) {
            // Sizes are relative to a 540-pixel-wide surface; a width of 1080 gives scale 2,
            // depthRange 2000 and swayLimit 1000. Scale and depthRange must be set before
            // initSeeds, which reads them.
            scale = (win_w * 1f) / 540;
            depthRange = 1000 * scale;
            swayLimit = 500f * scale;
            groundY = win_h / 6f;
            initSeeds(win_w, win_h);
            handler.removeCallbacks(flutterTask);
            handler.removeCallbacks(gustTask);
            handler.postDelayed(flutterTask, 6000L);
            handler.postDelayed(gustTask, 8000L);
        }
        surfaceWidth = win_w;
        surfaceHeight = win_h;
        gl.glViewport(0, 0, win_w, win_h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, ((float) win_w) / ((float) win_h), 1f, 5000f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // distance at which the surface height exactly fills the 45° field of view
        cameraZ = win_h * 1.207107f;
        GLU.gluLookAt(gl, 0f, 0f, cameraZ, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        loadTextures(gl);
    }

    @Override
    public void setScrollSpeed(float factor) {
        super.setScrollSpeed(factor * 0.4f);
    }
}
