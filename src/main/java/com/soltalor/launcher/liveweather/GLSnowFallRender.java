/*
 * Animates a snowfall layer with OpenGL ES: about a hundred small flakes fall, sway and drift,
 * three large flakes pass in front of them, and snow builds up at the bottom as an ice strip and
 * three growing drift layers. Flakes can come to rest on icons reported by iconCallBack, and snow
 * on those icons is turned into falling drops. onDrawFrame first draws every group from the
 * previous state and then steps flakes, ice, drifts, the shake burst, drops and side flakes in
 * turn, pacing itself to about 45 ms per frame. Horizontal scroll input moves free flakes either
 * as a decaying tilt or, past a width threshold, as a timed wind gust. The Handler runnable and
 * onDataRefresh only set volatile flags, which onDrawFrame consumes on the GL thread.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLU;
import android.os.Handler;
import android.os.SystemClock;

import com.soltalor.launcher.R;
import com.soltalor.launcher.weatherIcon.SnowIconDrawInfo;
import com.soltalor.launcher.weatherIcon.WeatherIconDrawInfo;

import com.dutils.math.RandomUtils;
import com.dutils.math.Vector3;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * World coordinates put the origin at the surface centre with y growing upward, so the visible
 * area spans x in [-w/2, w/2] and y in [-h/2, h/2]; flakes spawn above h/2 and are recycled once
 * below -h/2.
 */
public class GLSnowFallRender extends LiveWeatherGLRender {
    /**
     * Number of listed flakes not in phase 2: createFlake and each release from phase 2 add one,
     * while reaching phase 2 or being trimmed at the bottom edge removes one. It is held near 100
     * by spawning a replacement when a flake settles and by dropping extra flakes that leave the
     * bottom.
     */
    private int flakeCount = 0;
    /**
     * Number of flakes currently in phase 2, resting on an icon.
     */
    private int meltedCount = 0;
    /**
     * Raised when a flake starts a phase 1 fall path and lowered when a phase 1 or phase 2 flake
     * is sent to phase 3.
     */
    private int fallingCount = 0;
    /**
     * Icon count read from iconCallBack at the start of each updateFlakes; zero stops flakes from
     * landing.
     */
    private int iconCount = 0;
    /**
     * Surface width at the last size change; a scroll velocity beyond plus or minus this value
     * starts a wind gust.
     */
    private int lastWidth = 0;
    /**
     * Raw list of GLSnowFlake; loops that remove entries in place step their index back so no
     * flake is skipped.
     */
    private ArrayList flakes = new ArrayList();
    private GLSnowIce[] iceFlakes;
    /**
     * Slot counts match the resource id arrays set in the constructor; loadTextures fills them on
     * surface creation, and the layout and init methods read their width and height fields, so
     * those must run after it.
     */
    private LiveWeatherGLRender.TextureInfo[] flakeTextures = new LiveWeatherGLRender.TextureInfo[7];
    private LiveWeatherGLRender.TextureInfo[] iceTextures = new LiveWeatherGLRender.TextureInfo[1];
    private LiveWeatherGLRender.TextureInfo[] dropTextures = new LiveWeatherGLRender.TextureInfo[2];
    private LiveWeatherGLRender.TextureInfo[] bottomTextures = new LiveWeatherGLRender.TextureInfo[3];
    private LiveWeatherGLRender.TextureInfo[] shakeTextures = new LiveWeatherGLRender.TextureInfo[9];
    private LiveWeatherGLRender.TextureInfo[] bigFlakeTextures = new LiveWeatherGLRender.TextureInfo[1];
    /**
     * Uptime from which the 3 s wait before the ice strip starts, then reused as the start of its
     * growth.
     */
    private long iceStartTime = 0;
    private boolean iceActive = false;
    private GLSnowDrop[] drops;
    /**
     * Whether a drop spawn is still due; recomputed each frame while icons are ready, cleared
     * after a routine spawn.
     */
    private boolean dropsPending = false;
    /**
     * True only for the frame after a data refresh; updateDrops clears it at its end.
     */
    private boolean iconsChanged = false;
    /**
     * bottomStartTime first marks the 10 s wait before the drifts start, then the start of the
     * current stage's 6 s growth; bottomStage (0 to 2) selects the drift now growing.
     */
    private boolean bottomStarted = false;
    private long bottomStartTime = 0;
    private int bottomStage = 0;
    private GLSnowBottom[] bottomFlakes;
    private GLSnowBottomShake[] shakeFlakes;
    /**
     * Shake particles are drawn and stepped only while this is true; updateShakeFlakes clears it
     * once every particle is below the bottom edge.
     */
    private boolean shakeVisible = false;
    /**
     * Launch speed of each shake particle, used as the divisor that turns its current vertical
     * speed into a scale.
     */
    private float[] shakeOffsets = new float[200];
    /**
     * Count of icon rects trimmed from the front of the list, added to list indices so
     * iconCallBack receives its own icon positions.
     */
    private int iconOffset = 0;
    private GLSnowFlake[] sideFlakes;
    /**
     * Active drops; together with dropPool it holds the same 100 GLSnowDrop objects, which are
     * moved between the two lists and never reallocated.
     */
    ArrayList landedDrops = new ArrayList();
    ArrayList dropPool = new ArrayList();
    /**
     * Uptime of the last size change; side flakes stay still for the first 5 s after it.
     */
    private long startTime = 0;
    /**
     * Scratch vectors shared by all init, layout and update methods; each method fills the fields
     * it needs before passing them on. spin is handed to a flake as its acceleration, which the
     * updates add to its rotation.
     */
    Vector3 velocity;
    Vector3 spin;
    Vector3 position;
    Vector3 acceleration;
    /**
     * Gust window: windStart is the uptime at which a gust began (0 when none) and windEnd
     * advances while it lasts; windState is 0 for no gust, 1 for a gust toward negative x, 2
     * toward positive x.
     */
    private long windStart = 0;
    private long windEnd = 0;
    private Vector3 windForce = new Vector3();
    public int windState = 0;
    private Handler handler;
    /**
     * Set from the Handler thread or onDataRefresh and read and cleared in onDrawFrame, hence
     * volatile.
     */
    private volatile boolean releasePending = false;
    private volatile boolean dataRefreshPending = false;
    private int[] flakeResIds, iceResIds, dropResIds, bottomResIds, shakeResIds, bigFlakeResIds;

    /**
     * Allocates the pooled objects up front: 100 drops that all start in dropPool, 3 bottom
     * drifts, 200 shake particles and 3 side flakes. Falling flakes are created later, by
     * fillFlakes and updateFlakes.
     */
    GLSnowFallRender(Context context, LiveWeatherGLView liveWeatherGLView) {
        super(context, liveWeatherGLView);
        velocity = new Vector3();
        spin = new Vector3();
        position = new Vector3();
        acceleration = new Vector3();
        windStart = 0;
        windEnd = 0;
        windForce = new Vector3();
        windState = 0;

        flakeResIds = new int[]{R.drawable.c5, R.drawable.d5, R.drawable.e5, R.drawable.f5, R.drawable.g5, R.drawable.h5, R.drawable.i5};
        iceResIds = new int[]{R.drawable.j5};
        dropResIds = new int[]{R.drawable.U4, R.drawable.V4};
        bottomResIds = new int[]{R.drawable.I4, R.drawable.J4, R.drawable.K4};
        shakeResIds = new int[]{R.drawable.L4, R.drawable.M4, R.drawable.N4, R.drawable.O4, R.drawable.P4, R.drawable.Q4, R.drawable.R4, R.drawable.S4, R.drawable.T4};
        bigFlakeResIds = new int[]{R.drawable.H4};
        // Re-posts itself every 5 s on the handler; each run asks the next frame to release some
        // resting flakes. scheduleRefresh starts the chain and cancelRefresh stops it.
        refreshRunnable = new Runnable() {
            public void run() {
                GLSnowFallRender.this.releasePending = true;
                GLSnowFallRender.this.handler.postDelayed(this, 5000);
            }
        };
        iceFlakes = new GLSnowIce[1];
        iceFlakes[0] = new GLSnowIce();
        drops = new GLSnowDrop[100];
        for (int i = 0; i < 100; i++) {
            drops[i] = new GLSnowDrop();
            dropPool.add(drops[i]);
        }
        bottomFlakes = new GLSnowBottom[3];
        for (int j = 0; j < 3; j++) {
            bottomFlakes[j] = new GLSnowBottom();
        }
        shakeFlakes = new GLSnowBottomShake[200];
        for (int k = 0; k < 200; k++) {
            shakeFlakes[k] = new GLSnowBottomShake();
        }
        sideFlakes = new GLSnowFlake[3];
        for (int i2 = 0; i2 < 3; i2++) {
            sideFlakes[i2] = new GLSnowFlake();
        }
        // A Handler made without a Looper argument binds to the constructing thread's Looper, so
        // the refresh runnable runs there and not on the GL thread.
        this.handler = new Handler();
    }

    /**
     * Gives each resting (phase 2) flake about a one-in-five chance to move to phase 3, so settled
     * snow leaves the icons gradually; released flakes count as free again. Called from
     * onDrawFrame when the 5 s timer has fired.
     */
    private void releaseLandedFlakes() {
        for (int i = 0; i < this.flakes.size(); i++) {
            GLSnowFlake flake = (GLSnowFlake) this.flakes.get(i);
            if (flake != null && flake.phase == 2 && RandomUtils.nextInt(1, 100) > 80) {
                flake.phase = 3;
                this.flakeCount++;
                this.meltedCount--;
                this.fallingCount--;
            }
        }
    }

    /**
     * A phase 3 flake may not land again until it is over a point with no icon: once
     * toScreenCoords maps it to a cell where isIconAt is false it returns to phase 0, where
     * tryLandFlake can pick it up. A null cell leaves it in phase 3.
     */
    private void resetFlakeOutside(GLSnowFlake flake, float surfaceWidth, float surfaceHeight) {
        int[] cell = toScreenCoords((int) flake.getPosition().x, (int) flake.getPosition().y);
        if (cell != null && !this.iconCallBack.isIconAt(cell[0], cell[1])) {
            flake.phase = 0;
        }
    }

    /**
     * About 15% of calls check the icon under the flake. If its margins fit the flake (left and
     * right its width, top and bottom its height), about 85% start a fall path (phase 1); the rest
     * get phase 3. Returns true only when a fall starts.
     */
    private boolean tryLandFlake(GLSnowFlake flake, float surfaceWidth, float surfaceHeight, int deltaTime) {
        if (RandomUtils.nextInt(0, 100) <= 15) {
            int[] cell = toScreenCoords((int) flake.getX(), (int) flake.getY());
            if (cell != null) {
                int[] fallSizes = this.iconCallBack.getIconMargins(cell[0], cell[1]);
                if (fallSizes != null && fallSizes[0] >= flake.getWidth() && fallSizes[2] >= flake.getWidth() && fallSizes[1] >= flake.getHeight() && fallSizes[3] >= flake.getHeight()) {
                    if (RandomUtils.nextInt(0, 100) > 15) {
                        flake.phase = 1;
                        this.fallingCount++;
                        flake.startFall(flake.getPosition());
                        flake.computeFall();
                        return true;
                    }
                    // A fitting icon that loses the second roll still marks the flake phase 3, so
                    // it cannot retry until resetFlakeOutside finds it off the icon.
                    flake.phase = 3;
                }
            }
        }
        return false;
    }

    /**
     * Builds and randomises one flake and counts it in flakeCount; the caller adds it to the list.
     */
    private GLSnowFlake createFlake(int surfaceWidth, int surfaceHeight) {
        GLSnowFlake flake = new GLSnowFlake();
        initFlake(flake, surfaceWidth, surfaceHeight);
        this.flakeCount++;
        return flake;
    }


    /**
     * Re-randomises the three foreground flakes for the new surface size.
     */
    private void layoutSideFlakes(int surfaceWidth, int surfaceHeight) {
        for (int i = 0; i < 3; i++) {
            initSideFlake(this.sideFlakes[i], surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Sizes the three drift layers to the full surface width, rests each on the bottom edge, and
     * restarts the 10 s wait before they appear. The texture's height field is compared with and
     * scaled to the surface width, and its width field gives the drift's height.
     */
    private void layoutBottomFlakes(int width, int height) {
        this.bottomStartTime = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            float targetHeight;
            float width2 = 0.0f;
            float height2 = 0.0f;
            // Wide surface: scale the drift height in proportion and draw the texture whole
            // (width2 = height2 = 1), e.g. width 1080 with texture height 540 and width 100 gives
            // 1080 * 100 / 540 = 200.
            if (((float) width) >= this.bottomTextures[i].height) {
                width2 = 1.0f;
                height2 = 1.0f;
                targetHeight = (((float) width) * this.bottomTextures[i].width) / this.bottomTextures[i].height;
            } else if (((float) width) < this.bottomTextures[i].height) {
                switch (i) {
                    case 0:
                        targetHeight = this.bottomTextures[i].width - 7.0f;
                        break;
                    case 1:
                        targetHeight = this.bottomTextures[i].width - 19.0f;
                        break;
                    default:
                        targetHeight = this.bottomTextures[i].width - 13.0f;
                        break;
                }
                height2 = targetHeight / this.bottomTextures[i].width;
                width2 = ((float) width) / this.bottomTextures[i].height;
            } else {
                targetHeight = this.bottomTextures[i].width;
            }
            this.position.x = 0.0f;
            // Centre y so the drift's lower edge sits on -h/2: with h 1920 and targetHeight 200
            // the centre is -960 + 100 = -860.
            this.position.y = (-((float) height) / 2.0f) + (targetHeight / 2.0f);
            this.position.z = 0.0f;
            this.bottomFlakes[i].setWidth(width);
            this.bottomFlakes[i].setHeight(targetHeight);
            this.bottomFlakes[i].setWidth2(width2);
            this.bottomFlakes[i].setHeight2(height2);
            this.bottomFlakes[i].setPosition(this.position);
            this.bottomFlakes[i].fillBuffers();
            this.bottomFlakes[i].setTextureId(this.bottomTextures[i].textureId);
        }
    }

    /**
     * Gives each of the 200 shake particles a random texture; below 1080 px wide the size is
     * scaled against a 1080 x 1920 reference and enlarged by 5/3, so a 720 px surface turns a 30
     * px texture side into 30 * 720 * 5 / 3240, about 33.3.
     */
    private void layoutShakeFlakes(int width, int height) {
        for (int i = 0; i < 200; i++) {
            int index = RandomUtils.nextInt(0, 9);
            if (width < 1080) {
                this.shakeFlakes[i].setWidth((this.shakeTextures[index].height * ((float) width)) * 5.0f / 3240.0f);
                this.shakeFlakes[i].setHeight((this.shakeTextures[index].width * ((float) height)) * 5.0f / 5760.0f);
            } else {
                this.shakeFlakes[i].setWidth(this.shakeTextures[index].height);
                this.shakeFlakes[i].setHeight(this.shakeTextures[index].width);
            }
            this.shakeFlakes[i].fillBuffers();
            this.shakeFlakes[i].setTextureId(this.shakeTextures[index].textureId);
        }
    }

    /**
     * Turns snow resting on icons into falling drops: picks about maxFallers of the icons whose
     * SnowIconDrawInfo intensity is at least 1.5, takes a burst of pooled drops for each, places
     * them in the icon's top third and clears its snow through removeIcon. The caller passes a
     * non-empty list, which keeps maxFallers at least 1: 4 icons give (int) 2.8 = 2.
     */
    private void spawnDropsFromIcons(int width, int height, float tilt, ArrayList<Rect> iconRects) {
        int maxFallers;
        int count = iconRects.size();
        // Up to three icons all shed; more get 70 percent, e.g. 10 icons give 7.
        if (count <= 3) {
            maxFallers = count;
        } else {
            maxFallers = (int) (((float) count) * 0.7f);
        }
        // Spread the pool over the chosen icons, at most 9 each: 100 drops over 7 icons give 14,
        // capped to 9, so each icon takes between 7 and 12 drops.
        int baseCount = this.dropPool.size() / maxFallers;
        if (baseCount > 9) {
            baseCount = 9;
        }
        // activeLeft counts the icons still to visit that may qualify and activeRight the picks
        // still wanted; while fewer picks remain than candidates, each icon is taken with odds of
        // about activeRight / activeLeft, which spreads the picks across the list.
        int activeLeft = count;
        int activeRight = maxFallers;
        for (int i = 0; i < count; i++) {
            WeatherIconDrawInfo info = this.iconCallBack.getIconInfo(this.iconOffset + i, 0);
            if (info instanceof SnowIconDrawInfo) {
                SnowIconDrawInfo icon = (SnowIconDrawInfo) info;
                if (icon.getIntensity() < 1.5f) {
                    activeLeft--;
                } else if (activeRight <= 0) {
                    break;
                } else {
                    if (activeRight < activeLeft) {
                        // randomly skip icons so that only about maxFallers of them shed drops
                        if (RandomUtils.nextInt(0, (activeLeft * 100) + 1) >= activeRight * 100) {
                            activeLeft--;
                            continue;
                        }
                        activeLeft--;
                        activeRight--;
                    }
                    int dropCount = RandomUtils.nextInt(baseCount - 2, baseCount + 3);
                    Rect rect = (Rect) iconRects.get(i);
                    int iconHeight = rect.bottom - rect.top;
                    for (int j = 0; j < dropCount; j++) {
                        // Stop all spawning once the pool is empty; the icon being handled then
                        // keeps its snow because removeIcon is not reached.
                        if (this.dropPool.size() <= 0) {
                            return;
                        }
                        GLSnowDrop drop = (GLSnowDrop) this.dropPool.get(0);
                        float speed = RandomUtils.nextFloat(0.0f, 1.0f);
                        // Both ends of the x range share the sign of windX, so a positive tilt
                        // sends drops toward negative x, scaled by speed and width.
                        float windX = (-tilt) * 0.2f * speed;
                        if (tilt <= 0.0f) {
                            this.velocity.x = RandomUtils.nextFloat(0.0003f * windX * ((float) width), 5.0E-4f * windX * ((float) width));
                        } else {
                            this.velocity.x = RandomUtils.nextFloat(5.0E-4f * windX * ((float) width), 3.0E-4f * windX * ((float) width));
                        }
                        this.velocity.y = (-((float) height)) * 0.0015f;
                        this.velocity.z = 0.0f;
                        // Convert the icon rect from screen pixels (origin top-left, y down) to
                        // the centred y-up world: x spans the icon and y lies in its top third,
                        // e.g. h 1920, rect.top 300 and icon height 150 give y between 610 and
                        // 660.
                        this.position.x = RandomUtils.nextFloat(((float) rect.left) - (((float) width) * 0.5f), ((float) rect.right) - (((float) width) * 0.5f));
                        this.position.y = RandomUtils.nextFloat(((0.5f * ((float) height)) - ((float) rect.top)) - (((float) iconHeight) / 3.0f), (0.5f * ((float) height)) - ((float) rect.top));
                        this.position.z = 0.0f;
                        drop.setVelocity(this.velocity);
                        drop.setPosition(this.position);
                        int textureIndex = 0;
                        if (((double) speed) < 0.0d) {
                            textureIndex = 1;
                        }
                        // Drop size scales the texture by speed and by the surface relative to
                        // 1920 x 1080 in landscape or 1080 x 1920 in portrait.
                        if (((float) width) > ((float) height)) {
                            float drawWidth = speed * dropTextures[textureIndex].height * ((float) width) / 1920.0f;
                            float drawHeight = speed * this.dropTextures[textureIndex].width * ((float) height) / 1080.0f;
                            drop.setWidth(drawWidth);
                            drop.setHeight(drawHeight);
                        } else {
                            float drawWidth2 = speed * dropTextures[textureIndex].height * ((float) width) / 1080.0f;
                            float drawHeight2 = speed * this.dropTextures[textureIndex].width * ((float) height) / 1920.0f;
                            drop.setWidth(drawWidth2);
                            drop.setHeight(drawHeight2);
                        }
                        drop.fillBuffers();
                        // Per-millisecond gravity from a per-tick value with 16.67 ms ticks, e.g.
                        // h 1920 and speed 0.5 give (-1.92 - 1.44) / 16.67 / 1000, about
                        // -0.000202.
                        drop.gravity = (((-0.001f) * ((float) height)) - (0.0015f * speed * ((float) height))) / 16.666666f / 1000.0f;
                        drop.setOffset(this.position);
                        drop.reset();
                        drop.setTextureId(this.dropTextures[textureIndex].textureId);
                        this.landedDrops.add(drop);
                        // The drop taken is the head of the pool, so this removal matches the
                        // get(0) above.
                        this.dropPool.remove(0);
                    }
                    // iconOffset maps the list index back to the callback's own icon index when
                    // leading rects were trimmed.
                    this.iconCallBack.removeIcon(this.iconOffset + i, 0);
                }
            }
        }
    }

    /**
     * The ice strip spans the full width and the bottom quarter of the height: centre -0.375h with
     * half height 0.125h puts it between -0.5h and -0.25h.
     */
    private void layoutIceFlake(int width, int height) {
        this.position.x = 0.0f;
        this.position.y = ((-0.75f) * ((float) height)) / 2.0f;
        this.position.z = 0.0f;
        this.iceFlakes[0].setWidth(width);
        this.iceFlakes[0].setHeight(0.25f * ((float) height));
        this.iceFlakes[0].setPosition(this.position);
        this.iceFlakes[0].fillBuffers();
        this.iceFlakes[0].setTextureId(this.iceTextures[0].textureId);
    }

    /**
     * Adds 100 new flakes on each size change, so after a resize the list briefly holds more;
     * updateFlakes drops the extra ones as they pass below the bottom edge while flakeCount
     * exceeds 100.
     */
    private void fillFlakes(int width, int height) {
        for (int i = 0; i < 100; i++) {
            this.flakes.add(createFlake(width, height));
        }
    }

    /**
     * Needs a current GL context, so it runs from onSurfaceCreated; the texture sizes it records
     * drive every layout and init method.
     */
    private void loadTextures(GL10 gl10) {
        for (int i = 0; i < 7; i++) {
            this.flakeTextures[i] = this.loadTexture(gl10, this.flakeResIds[i]);
        }
        this.iceTextures[0] = this.loadTexture(gl10, this.iceResIds[0]);
        for (int i = 0; i < 2; i++) {
            this.dropTextures[i] = this.loadTexture(gl10, this.dropResIds[i]);
        }
        for (int i = 0; i < 3; i++) {
            this.bottomTextures[i] = this.loadTexture(gl10, this.bottomResIds[i]);
        }
        for (int i = 0; i < 9; i++) {
            this.shakeTextures[i] = this.loadTexture(gl10, this.shakeResIds[i]);
        }
        this.bigFlakeTextures[0] = this.loadTexture(gl10, this.bigFlakeResIds[0]);
    }

    /**
     * Places a flake above the visible top (y between 0.5h and 1.5h, x across twice the width)
     * with a random texture, downward speed, spin and size, in phase 0.
     */
    private void initFlake(GLSnowFlake flake, int width, int height) {
        // Biases toward the first textures: index 2 is rerolled to 0 or 1 half the time, 4 to 0
        // through 2 with 60% odds, and 3, 5 and 6 with 65% odds, while 0 and 1 are kept.
        int textureIndex = RandomUtils.nextInt(0, 7);
        if (textureIndex < 3 || textureIndex > 6) {
            if (textureIndex == 2 && RandomUtils.rangeProbability(0.5f)) {
                textureIndex = RandomUtils.nextInt(0, 2);
            }
        } else if (textureIndex == 4) {
            if (RandomUtils.rangeProbability(0.6f)) {
                textureIndex = RandomUtils.nextInt(0, 3);
            }
        } else if (RandomUtils.rangeProbability(0.65f)) {
            textureIndex = RandomUtils.nextInt(0, 3);
        }
        // Fall speed scales with surface width and is doubled: width 1080 gives a y velocity
        // between -3.24 and -10.8 per tick.
        this.velocity.y = RandomUtils.nextFloat((-0.0015f) * ((float) width), (-0.005f) * ((float) width)) * 2.0f;
        // The first two textures drift sideways at 0.2 of their fall speed, the rest at 0.7, in a
        // random direction.
        if (textureIndex < 2) {
            this.velocity.x = 0.2f * this.velocity.y;
        } else {
            this.velocity.x = 0.7f * this.velocity.y;
        }
        if (RandomUtils.nextBoolean()) {
            this.velocity.x = -this.velocity.x;
        }
        this.velocity.z = 0.0f;
        this.spin.x = RandomUtils.nextFloat(0.05f, 0.1f);
        this.spin.y = RandomUtils.nextFloat(0.05f, 0.1f);
        this.spin.z = RandomUtils.nextFloat(0.04f, 0.06f);
        this.position.x = RandomUtils.nextFloat((float) (-width), (float) width);
        this.position.y = RandomUtils.nextFloat(((float) height) * 0.5f, ((float) height) * 1.5f);
        this.position.z = 0.0f;
        this.acceleration.x = 0.0f;
        this.acceleration.y = 0.0f;
        this.acceleration.z = 0.0f;
        flake.swayPhase = RandomUtils.nextFloat(0.0f, 6.283185f);
        flake.setVelocity(this.velocity);
        // spin becomes the flake's acceleration, which the updates add to its rotation each tick,
        // and the zeroed acceleration vector resets its rotation.
        flake.setAcceleration(this.spin);
        flake.setPosition(this.position);
        flake.setRotation(this.acceleration);
        if (((float) width) > ((float) height)) {
            flake.setWidth((this.flakeTextures[textureIndex].height * ((float) width)) / 1920.0f);
            flake.setHeight((this.flakeTextures[textureIndex].width * ((float) height)) / 1080.0f);
        } else {
            flake.setWidth((this.flakeTextures[textureIndex].height * ((float) width)) / 1080.0f);
            flake.setHeight((this.flakeTextures[textureIndex].width * ((float) height)) / 1920.0f);
        }
        flake.fillBuffers();
        flake.setTextureId(this.flakeTextures[textureIndex].textureId);
        flake.phase = 0;
        // Matches the three-widths fall distance at which updateFlakes puts a phase 1 flake to
        // rest.
        flake.setMaxHeight(3.0f * flake.getWidth());
    }

    /**
     * Starts a large foreground flake above the top, at a height that scales with width: 1080 wide
     * puts y between 1080 and 1620.
     */
    private void initSideFlake(GLSnowFlake flake, int width, int height) {
        this.position.x = RandomUtils.nextFloat((float) (-width) * 0.8f, ((float) width) * 0.8f);
        this.position.y = RandomUtils.nextFloat(((float) width) * 1.0f, ((float) width) * 1.5f);
        this.position.z = 0.0f;
        this.acceleration.x = 0.0f;
        this.acceleration.y = 0.0f;
        this.acceleration.z = 0.0f;
        flake.swayPhase = RandomUtils.nextFloat(0.0f, 6.283185f);
        this.spin.x = RandomUtils.nextFloat(0.05f, 0.1f);
        this.spin.y = RandomUtils.nextFloat(0.05f, 0.1f);
        this.spin.z = RandomUtils.nextFloat(0.04f, 0.06f);
        int textureIndex = RandomUtils.nextInt(0, 1);
        // A size factor from 0.5 to 3 picks one of four speed bands, larger flakes falling and
        // drifting faster; size 2 on a 1080 px surface falls between 16.2 and 21.6 per tick.
        float size = RandomUtils.nextFloat(0.5f, 3.0f);
        if (size < 1.0f) {
            this.velocity.x = RandomUtils.nextFloat((float) (-width) * 0.006f, ((float) width) * 0.006f);
            this.velocity.y = RandomUtils.nextFloat((float) (-width) * 0.008f, (float) (-width) * 0.012f);
        } else if (size < 1.7f) {
            this.velocity.x = RandomUtils.nextFloat((float) (-width) * 0.008f, ((float) width) * 0.008f);
            this.velocity.y = RandomUtils.nextFloat((float) (-width) * 0.01f, (float) (-width) * 0.015f);
        } else if (size < 2.5f) {
            this.velocity.x = RandomUtils.nextFloat((float) (-width) * 0.01f, ((float) width) * 0.01f);
            this.velocity.y = RandomUtils.nextFloat((float) (-width) * 0.015f, (float) (-width) * 0.02f);
        } else {
            this.velocity.x = RandomUtils.nextFloat((float) (-width) * 0.015f, ((float) width) * 0.015f);
            this.velocity.y = RandomUtils.nextFloat((float) (-width) * 0.025f, (float) (-width) * 0.03f);
        }
        this.velocity.z = 0.0f;
        float drawWidth;
        float drawHeight;
        if (((float) width) > ((float) height)) {
            drawWidth = (bigFlakeTextures[textureIndex].height * size) * ((float) width) / 1920.0f;
            drawHeight = (this.bigFlakeTextures[textureIndex].width * size) * ((float) height) / 1080.0f;
        } else {
            drawWidth = (bigFlakeTextures[textureIndex].height * size) * ((float) width) / 1080.0f;
            drawHeight = (this.bigFlakeTextures[textureIndex].width * size) * ((float) height) / 1920.0f;
        }
        flake.setWidth(drawWidth);
        flake.setHeight(drawHeight);
        flake.setVelocity(this.velocity);
        flake.setAcceleration(this.spin);
        flake.setPosition(this.position);
        flake.setRotation(this.acceleration);
        flake.fillBuffers();
        flake.setTextureId(this.bigFlakeTextures[textureIndex].textureId);
    }

    /**
     * Launches the shake burst: 200 particles thrown up from the bottom band, reading surfaceWidth
     * and surfaceHeight set in onSurfaceChanged. It first knocks the drifts back: with two or
     * three layers shown it returns to stage 1, layer 1 at half size and layer 2 hidden.
     */
    private void initShakeFlakes() {
        if (this.bottomStage >= 1) {
            this.bottomStage = 1;
            this.bottomFlakes[1].setScale(0.5f);
            for (int i = this.bottomStage + 1; i < 3; i++) {
                this.bottomFlakes[i].setScale(0.0f);
            }
        }
        for (int i = 0; i < 200; i++) {
            this.velocity.x = RandomUtils.nextFloat((float) (-surfaceWidth) * 0.005f, ((float) surfaceWidth) * 0.005f);
            // The launch speed is kept in shakeOffsets so updateShakeFlakes can scale each
            // particle by how much of it remains; h 1920 gives 2.88 to 5.76 per tick.
            this.shakeOffsets[i] = RandomUtils.nextFloat(((float) surfaceHeight) * 0.0015f, ((float) surfaceHeight) * 0.003f);
            this.velocity.y = this.shakeOffsets[i];
            this.velocity.z = 0.0f;
            this.position.x = RandomUtils.nextFloat((-((float) surfaceWidth)) / 2.0f, ((float) surfaceWidth) / 2.0f);
            // y between -0.5h and -0.475h, the bottom 5 percent band.
            this.position.y = RandomUtils.nextFloat((-((float) surfaceHeight)) / 2.0f * 0.95f, (-((float) surfaceHeight)) / 2.0f * 1.0f);
            this.position.z = 0.0f;
            this.shakeFlakes[i].setScale(1.0f);
            this.shakeFlakes[i].setVelocity(this.velocity);
            this.shakeFlakes[i].setPosition(this.position);
        }
    }

    /**
     * Side flakes wait 5 s after a size change, then move by their velocity scaled to 16.67 ms
     * ticks. One that sinks below the bottom edge by its own height stays put until a 1% chance
     * per frame respawns it above the top.
     */
    private void updateSideFlakes(long deltaTime) {
        if (SystemClock.uptimeMillis() - this.startTime >= 5000) {
            float delta = ((float) deltaTime) / 16.666666f;
            for (int i = 0; i < 3; i++) {
                GLSnowFlake snowFlake = this.sideFlakes[i];
                this.position.set(snowFlake.getPosition());
                if (this.position.y >= (-((float) this.surfaceHeight)) / 2.0f - snowFlake.getHeight()) {
                    this.position.set(snowFlake.getPosition());
                    this.velocity.set(snowFlake.getVelocity());
                    snowFlake.swayPhase += 0.01f * delta;
                    // sway sideways, weaker the higher the flake is
                    this.velocity.x = (float) (((double) this.velocity.x) * (Math.sin((double) snowFlake.swayPhase) * ((double) (3.0f - (((this.position.y + (((float) this.surfaceHeight) / 2.0f)) * 3.0f) / ((float) this.surfaceHeight)))) * 0.699999988079071));
                    this.velocity.scale(delta);
                    snowFlake.getPosition().add(this.velocity);
                    this.position.set(snowFlake.getPosition());
                    // Past either side by a full width, the flake reappears in an outer band: x in
                    // [-w, -0.5w] or its mirror [0.5w, w].
                    if (this.position.x > ((float) this.surfaceWidth) || this.position.x < ((float) (-this.surfaceWidth))) {
                        this.position.x = RandomUtils.nextFloat((float) (-this.surfaceWidth), 0.0f - (((float) this.surfaceWidth) * 0.5f));
                        if (RandomUtils.nextBoolean()) {
                            this.position.x = -this.position.x;
                        }
                        snowFlake.getPosition().set(this.position);
                    } else {
                        snowFlake.getPosition().set(this.position);
                        this.spin.set(snowFlake.getAcceleration());
                        this.spin.scale(delta);
                        snowFlake.getRotation().add(this.spin);
                    }
                } else if (RandomUtils.rangeProbability(0.01f)) {
                    initSideFlake(snowFlake, this.surfaceWidth, this.surfaceHeight);
                }
            }
        }
    }

    /**
     * Waits 10 s from layout, then starts stage 0 and grows the current drift's scale linearly to
     * 1 over 6 s, e.g. 3 s into a stage the scale is 0.5; onDrawFrame moves to the next stage.
     * Stops once stage 2 is within 1e-4 of full scale.
     */
    private void updateBottomAnimation() {
        if (this.bottomStage != 2 || 1.0E-4f <= 1.0f - bottomFlakes[bottomStage].getScale()) {
            if (!this.bottomStarted) {
                if (this.currentTime - this.bottomStartTime > 10000.0f) {
                    this.bottomStartTime = this.currentTime;
                    this.bottomStarted = true;
                    this.bottomStage = 0;
                } else {
                    return;
                }
            }
            float scale = ((float) (this.currentTime - this.bottomStartTime)) / 6000.0f;
            if (scale > 1.0f) {
                scale = 1.0f;
            }
            this.bottomFlakes[this.bottomStage].setScale(scale);
        }
    }

    /**
     * Projectile step in 16.67 ms ticks: the position uses the mean speed over the tick (v - g *
     * delta / 2), then v loses g * delta; gravity is 0.07 below 1080 px width, else 0.1. With
     * launch speed 4 and gravity 0.07 a particle climbs for about 57 ticks.
     */
    private void updateShakeFlakes(long deltaTime) {
        float delta = ((float) deltaTime) / 16.666666f;
        float gravity = 0.07f;
        if (this.surfaceWidth < 1080) {
            gravity = 0.07f;
        } else {
            gravity = 0.1f;
        }
        this.shakeVisible = false;
        for (int i = 0; i < 200; i++) {
            GLSnowBottomShake shakeFlake = this.shakeFlakes[i];
            this.position.set(shakeFlake.getPosition());
            this.velocity.set(shakeFlake.getVelocity());
            // The first 40 particles shrink as they slow and vanish on the way down; the others
            // keep full size while rising and shrink as the downward speed grows, reaching zero
            // when it equals the launch speed.
            if (this.velocity.y > 0.0f) {
                if (i < 40) {
                    this.shakeFlakes[i].setScale(this.velocity.y / this.shakeOffsets[i]);
                }
            } else if (i < 40) {
                this.shakeFlakes[i].setScale(0.0f);
            } else {
                this.shakeFlakes[i].setScale((this.velocity.y / this.shakeOffsets[i]) + 1.0f);
            }
            this.position.x += this.velocity.x * delta;
            this.position.y += (this.velocity.y - ((0.5f * gravity) * delta)) * delta;
            this.velocity.y -= gravity * delta;
            this.shakeFlakes[i].setVelocity(this.velocity);
            shakeFlake.getPosition().set(this.position);
            if (this.position.y > (-((float) this.surfaceHeight)) / 2.0f) {
                this.shakeVisible = true;
            }
        }
    }

    /**
     * Recycles finished drops, then decides whether to spawn new ones from snow on icons.
     */
    private void updateDrops(long deltaTime, float tilt) {
        boolean hasIcons = this.iconCallBack.isReady();
        for (int i = 0; i < this.landedDrops.size(); i++) {
            GLSnowDrop drop = (GLSnowDrop) this.landedDrops.get(i);
            drop.update(deltaTime, 16.666666f);
            // A drop whose scale reached 0 or that left the view returns to the pool; the index
            // steps back after the removal so the next drop is not skipped.
            if (drop.getScale() == 0.0f || !isInView(drop, ((float) this.surfaceWidth) / 2.0f, ((float) this.surfaceHeight) / 2.0f)) {
                this.dropPool.add((GLSnowDrop) this.landedDrops.get(i));
                this.landedDrops.remove(i);
                i--;
            }
        }
        if (hasIcons) {
            // While icons are ready, a spawn is due only when they are neither animating nor
            // loading.
            this.dropsPending = (this.iconCallBack.isAnimating() || this.iconCallBack.isLoading()) ? false : true;
        }
        // Spawn on the frame after a data refresh, or while the callback is not ready and a spawn
        // is still due.
        if ((this.iconsChanged || !hasIcons) && this.dropsPending) {
            ArrayList<Rect> iconRects = this.iconCallBack.getIconRects();
            this.iconOffset = 0;
            if (iconRects != null) {
                // Outside a refresh, drop leading rects whose bottom is below 88% of the height,
                // e.g. bottom 1700 on a 1920 surface (limit 1689.6); trimming stops at the first
                // higher rect.
                if (!this.iconsChanged) {
                    while (iconRects.size() > 0 && ((float) ((Rect) iconRects.get(0)).bottom) > ((float) this.surfaceHeight) * 0.88f) {
                        iconRects.remove(0);
                        this.iconOffset++;
                    }
                }
                if (iconRects.size() > 0) {
                    spawnDropsFromIcons(this.surfaceWidth, this.surfaceHeight, tilt, iconRects);
                    this.iconOffset = 0;
                }
            }
            // A routine spawn clears the due flag; after a refresh it stays set, so a later frame
            // may still spawn.
            if (!this.iconsChanged) {
                this.dropsPending = false;
            }
        }
        this.iconsChanged = false;

    }

    /**
     * Activates 3 s after iceStartTime, then restarts that clock and grows the scale by 0.1 per
     * second up to 0.8, reached after 8 s. A currentTime at or below zero falls back to uptime.
     */
    private void updateIce() {
        if (!this.iceActive && this.currentTime - this.iceStartTime >= 3000.0f) {
            this.iceActive = true;
            this.iceStartTime = this.currentTime;
        }
        if (this.iceActive) {
            long iceTime = this.currentTime;
            if (iceTime <= 0) {
                iceTime = SystemClock.uptimeMillis();
            }
            float progress = ((float) (iceTime - this.iceStartTime)) / 10000.0f;
            if (progress > 0.8f) {
                progress = 0.8f;
            }
            this.iceFlakes[0].setScale(progress);
        }
    }

    /**
     * Steps every flake by its phase: 0 falls freely and may start landing, 1 follows a path from
     * its fall origin onto an icon, 2 rests, 3 falls freely but cannot land until over a free
     * spot. Before that it turns scroll velocity into a wind gust and advances it.
     */
    private void updateFlakes(long deltaTime) {
        float delta = ((float) deltaTime) / 16.666666f;
        updateWindDirection(this.getScrollVelocity(), SystemClock.uptimeMillis());
        this.getWind();
        long windStartTime = getWindStart();
        long windEndTime = getWindEnd();
        // While a gust lasts each frame calls createWind, which advances windEnd by 30; after 22
        // steps the 660 window is exceeded and resetWind ends it.
        if (windState == 1 && windEndTime - windStartTime <= 660) {
            setWind(createWind(1));
        } else if (windState == 1) {
            resetWind();
        } else if (windState == 2 && windEndTime - windStartTime <= 660) {
            setWind(createWind(2));
        } else if (windState == 2) {
            resetWind();
        }
        this.iconCount = this.iconCallBack.getIconCount();
        // Landing and resting need icons ready, idle and present; otherwise flakes in phases 1 and
        // 2 are released to phase 3 below.
        boolean canFloat = this.iconCallBack.isReady() && !this.iconCallBack.isAnimating() && !this.iconCallBack.isLoading() && !this.iconCallBack.isBusy() && this.iconCount != 0;
        for (int i = 0; i < this.flakes.size(); i++) {
            GLSnowFlake flake = (GLSnowFlake) this.flakes.get(i);
            if (flake.phase != 0) {
                if (flake.phase == 1) {
                    if (!canFloat) {
                        flake.phase = 3;
                        this.fallingCount--;
                        flake.duration = 0.0f;
                    } else {
                        Vector3 fallPosition = flake.getPosition();
                        fallPosition.set(flake.getFallOrigin());
                        // The path is rebuilt from the fall origin each frame along the flake's
                        // own slope |vx / vy| and direction, e.g. fall distance 30 with velocity
                        // (-2, -8) puts it 7.5 left of and 30 below the origin.
                        float fallDistance = Math.abs(flake.getFallHeight(deltaTime));
                        float xDirection = flake.getVelocity().x > 0.0f ? fallDistance : -fallDistance;
                        fallPosition.x += Math.abs(flake.getVelocity().x / flake.getVelocity().y) * xDirection;
                        fallPosition.y -= fallDistance;
                        fallPosition.z = 0.0f;
                        this.spin.set(flake.getAcceleration());
                        this.spin.scale(0.5f);
                        flake.getRotation().add(this.spin);
                        // After falling three widths the flake rests, and a new flake spawns if
                        // fewer than 100 are free.
                        if (fallDistance >= 3.0f * flake.getWidth()) {
                            flake.phase = 2;
                            this.meltedCount++;
                            this.flakeCount--;
                            if (this.flakeCount < 100) {
                                this.flakes.add(createFlake(this.surfaceWidth, this.surfaceHeight));
                            }
                        }
                    }
                    continue;
                } else if (flake.phase == 2) {
                    if (!canFloat) {
                        flake.phase = 3;
                        flake.duration = 0.0f;
                        this.flakeCount++;
                        this.meltedCount--;
                        this.fallingCount--;
                    }
                    continue;
                } else if (flake.phase != 3) {
                    continue;
                }
            }
            // Free flakes (phases 0 and 3) move by their velocity each frame, with the sideways
            // part swayed.
            this.position.set(flake.getPosition());
            this.velocity.set(flake.getVelocity());
            flake.swayPhase += 0.01f * delta;
            // The sway factor 3 - 3(y + h/2)/h is 3 at the bottom edge, 1.5 at the centre and 0 at
            // the top, times 0.7 and sin(swayPhase), so flakes swing more as they descend.
            this.velocity.x = (float) (((double) this.velocity.x) * (Math.sin((double) flake.swayPhase) * ((double) (3.0f - (((this.position.y + (((float) this.surfaceHeight) / 2.0f)) * 3.0f) / ((float) this.surfaceHeight)))) * 0.699999988079071));
            flake.getPosition().add(this.velocity);
            this.position.set(flake.getPosition());
            if (this.position.y >= (-((float) this.surfaceHeight)) / 2.0f) {
                if (this.position.x > ((float) this.surfaceWidth) || this.position.x < ((float) (-this.surfaceWidth))) {
                    this.position.x = RandomUtils.nextFloat((float) (-this.surfaceWidth), 0.0f - (((float) this.surfaceWidth) * 0.5f));
                    if (RandomUtils.nextBoolean()) {
                        this.position.x = -this.position.x;
                    }
                }
            } else if (this.flakeCount > 100) {
                this.flakes.remove(i);
                this.flakeCount--;
                i--;
                continue;
            } else {
                this.position.x = RandomUtils.nextFloat((-((float) this.surfaceWidth)) / 2.0f, ((float) this.surfaceWidth) / 2.0f);
                this.position.y = RandomUtils.nextFloat(((float) this.surfaceHeight) * 0.5f, (((float) this.surfaceHeight) * 0.5f) + 30.0f);
                this.position.z = 0.0f;
                flake.phase = 0;
            }
            flake.getPosition().set(this.position);
            this.spin.set(flake.getAcceleration());
            this.spin.scale(delta);
            flake.getRotation().add(this.spin);
            // Phase 3 flakes check whether they have left the icon; phase 0 flakes get a chance to
            // land.
            if (flake.phase != 0 && flake.phase == 3 && canFloat) {
                resetFlakeOutside(flake, (float) this.surfaceWidth, (float) this.surfaceHeight);
            } else if (flake.phase == 0 && canFloat) {
                tryLandFlake(flake, (float) this.surfaceWidth, (float) this.surfaceHeight, (int) deltaTime);
            }
        }
    }

    /**
     * Releases every flake in phases 1 and 2 to phase 3 at once, adjusting the counters so resting
     * ones count as free again.
     */
    private void meltFlakes() {
        for (int i = 0; i < this.flakes.size(); i++) {
            GLSnowFlake flake = (GLSnowFlake) this.flakes.get(i);
            if (flake.phase == 2 || flake.phase == 1) {
                if (flake.phase == 2) {
                    this.meltedCount--;
                    this.flakeCount++;
                }
                this.fallingCount--;
                flake.phase = 3;
            }
        }
    }

    /**
     * On the first call windEnd equals windStart, so windEnd jumps by 60 and the step index is 1;
     * each later call advances windEnd by 30 and the index by 1. For width 1080 the speeds are 20,
     * 30 and 40 at steps 1 to 3, then fall by 2 per step to 2 at step 22, negated for direction 1.
     */
    public Vector3 createWind(int windDirection) {
        long j = this.windEnd;
        if (j == this.windStart) {
            j += 30;
            setWindEnd(j);
        }
        setWindEnd(30 + j);
        float speed = computeWindAmount(((float) this.surfaceWidth) * 5.0f / 540.0f, 22, (int) ((j - this.windStart) / 30), ((float) this.surfaceWidth) * 5.0f / 540.0f, 3, ((float) this.surfaceWidth) * 1.0f / 540.0f, 20);
        if (speed < 0.0f) {
            speed = 0.0f;
        }
        if (windDirection == 1) {
            speed = -speed;
        }
        return new Vector3(speed, 0.0f, 0.0f);
    }

    public long getWindStart() {
        return this.windStart;
    }

    public long getWindEnd() {
        return this.windEnd;
    }

    /**
     * A scroll offset (the tilt) inside (-1, 1) snaps to 0. Any other loses 4% per call. Only the
     * returned value is clamped to ±15; the stored offset is not, so 20 becomes 19.2 but returns
     * 15.
     */
    public float decayTilt() {
        float result;
        synchronized (this.scrollLock) {
            if (this.scrollOffset < 1.0f && this.scrollOffset > -1.0f) {
                this.scrollOffset = 0.0f;
                this.scrollConsumed = true;
                result = 0.0f;
            } else {
                this.scrollConsumed = true;
                result = this.scrollOffset * 0.96f;
                this.scrollOffset = result;
                if (this.scrollOffset > 15.0f) {
                    result = 15.0f;
                } else if (this.scrollOffset < -15.0f) {
                    result = -15.0f;
                }
            }
        }
        return result;
    }

    public Vector3 getWind() {
        return this.windForce;
    }

    /**
     * Piecewise linear ramp: rises by riseSpeed per index up to peakIndex, then falls by fallSpeed
     * per index, and any index past startIndex gives 0, e.g. start 10, rise 10, peak 3 and fall 2
     * give 40 at index 3 and 36 at index 5.
     */
    public float computeWindAmount(float startAmount, int startIndex, int currentIndex, float riseSpeed, int peakIndex, float fallSpeed, int endIndex) {
        if (currentIndex > startIndex) {
            return 0.0f;
        }
        if (currentIndex <= peakIndex && peakIndex > 0) {
            return ((float) currentIndex) * riseSpeed + startAmount;
        }
        return (((float) peakIndex) * riseSpeed) + startAmount + (((float) (currentIndex - peakIndex)) * (-fallSpeed));
    }

    /**
     * Starts the 5 s release cycle; the runnable re-posts itself, so cancelRefresh must come first
     * to keep a single chain.
     */
    public void scheduleRefresh() {
        if (this.handler == null) {
            return;
        }
        this.handler.postDelayed(this.refreshRunnable, 5000L);
    }

    /**
     * Ends the gust: windState 0 makes onDrawFrame use the tilt again, and windStart 0 lets
     * updateWindDirection start a new gust.
     */
    public void resetWind() {
        this.windState = 0;
        setWindStart(0);
        setWindEnd(0);
        setWind(Vector3.ZERO);
    }

    public void setWindStart(long currentTime) {
        this.windStart = currentTime;
    }

    public void setWindEnd(long nextDuration) {
        this.windEnd = nextDuration;
    }

    public void setWind(Vector3 directionVector) {
        this.windForce = directionVector;
    }

    /**
     * Starts a gust only when none is running: a scroll velocity above lastWidth gives state 2,
     * below -lastWidth state 1, e.g. width 1080 needs a velocity beyond plus or minus 1080.
     */
    public void updateWindDirection(int scrollX, long currentTime) {
        if (this.getWindStart() <= 0) {
            if (scrollX > this.lastWidth) {
                this.windState = 2;
                this.setWindStart(currentTime);
                this.setWindEnd(currentTime);
            } else if (scrollX < (-this.lastWidth)) {
                this.windState = 1;
                this.setWindStart(currentTime);
                this.setWindEnd(currentTime);
            }
        }
    }

    /**
     * Called on the UI thread (Launcher binding); the flakes and counters belong to the GL thread,
     * so the refresh only sets a flag that the next onDrawFrame consumes.
     */
    public void onDataRefresh() {
        this.dataRefreshPending = true;
    }

    /**
     * Runs on the GL thread from onDrawFrame. Marks icons changed for the next updateDrops and,
     * unless icons are animating or hidden, launches the shake burst and releases every landing or
     * resting flake to phase 3.
     */
    private void applyDataRefresh() {
        this.iconsChanged = true;
        if (this.iconCallBack != null && !this.iconCallBack.isAnimating() && !this.iconCallBack.isHidden()) {
            this.shakeVisible = true;
            initShakeFlakes();
            this.meltFlakes();
        }
    }

    /**
     * Stops the 5 s release cycle; with no handler it does nothing.
     */
    public void cancelRefresh() {
        if (this.handler == null) {
            return;
        }
        this.handler.removeCallbacks(this.refreshRunnable);
    }
    public Runnable refreshRunnable;

    /**
     * Draws first and steps afterwards, so each frame shows the previous state plus this frame's
     * shift; draw order is falling flakes, side flakes, ice, drops, drifts, then the shake burst.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        long startTime = SystemClock.uptimeMillis();
        long deltaTime = this.frameDelta(45);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        Vector3 windForce = this.getWind();
        float tilt = this.decayTilt();
        // Integer halving: an odd width or height loses the half pixel.
        float halfScreenWidth = this.surfaceWidth / 2;
        float halfScreenHeight = this.surfaceHeight / 2;
        if (this.dataRefreshPending) {
            this.dataRefreshPending = false;
            this.applyDataRefresh();
        }
        if (this.iconCallBack != null && (this.iconCallBack.isAnimating() || this.iconCallBack.isHidden())) {
            this.shakeVisible = false;
        }
        for (int i = 0; i < this.flakes.size(); i++) {
            GLSnowFlake flake = (GLSnowFlake) this.flakes.get(i);
            // Flakes on a fall path or resting are not shifted; the others follow the gust while
            // one runs, else the decaying tilt.
            if (flake.phase == 2 || flake.phase == 1) {
            } else if (this.windState == 0) {
                flake.moveBy(tilt, 0.0f, 0.0f);
            } else {
                flake.moveBy(windForce.x, windForce.y, windForce.z);
            }
            if (isInView(flake, halfScreenWidth, halfScreenHeight)) {
                flake.draw(gl, frameAlpha);
            }
        }
        for (int i = 0; i < 3; i++) {
            if (this.windState == 0) {
                this.sideFlakes[i].moveBy(tilt, 0.0f, 0.0f);
            } else {
                this.sideFlakes[i].moveBy(windForce.x, windForce.y, windForce.z);
            }
            if (isInView(this.sideFlakes[i], halfScreenWidth, halfScreenHeight)) {
                this.sideFlakes[i].draw(gl, frameAlpha);
            }
        }
        if (this.iceActive) {
            this.iceFlakes[0].draw(gl, frameAlpha);
        }
        for (int i = 0; i < this.landedDrops.size(); i++) {
            ((GLSnowDrop) this.landedDrops.get(i)).draw(gl, this.frameAlpha);
        }
        if (this.bottomStarted) {
            for (int i = 0; i <= this.bottomStage; i++) {
                this.bottomFlakes[i].draw(gl, this.frameAlpha);
            }
            // Each drift stage lasts 6 s before the next one starts, up to stage 2.
            if (this.bottomStage < 2 && this.currentTime - this.bottomStartTime > 6000.0f) {
                this.bottomStage++;
                this.bottomStartTime = this.currentTime;
            }
        }
        if (this.shakeVisible) {
            for (int i = 0; i < 200; i++) {
                this.shakeFlakes[i].draw(gl, this.frameAlpha);
            }
        }
        // Releases resting flakes on the GL thread once the handler's timer has asked for it.
        if (this.releasePending) {
            this.releasePending = false;
            this.releaseLandedFlakes();
        }
        this.updateFlakes(deltaTime);
        this.updateIce();
        this.updateBottomAnimation();
        if (this.shakeVisible) {
            this.updateShakeFlakes(deltaTime);
        }
        this.updateDrops(deltaTime, tilt);
        this.updateSideFlakes(deltaTime);
        this.setFrameState(0);
        // Aims for 45 ms per frame: waits only the time left after this frame's work, and not at
        // all if it took longer.
        this.scheduleNextFrame(Math.max(0, (int) (45 - (SystemClock.uptimeMillis() - startTime))));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Rebuilds flakes and layouts only when the size changes; a call with the same size only
        // resets the projection.
        if (this.surfaceWidth != width || this.surfaceHeight != height) {
            fillFlakes(width, height);
            layoutIceFlake(width, height);
            layoutBottomFlakes(width, height);
            layoutShakeFlakes(width, height);
            layoutSideFlakes(width, height);
            this.startTime = SystemClock.uptimeMillis();
            this.lastWidth = width;
            this.cancelRefresh();
            this.scheduleRefresh();
        }
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // With a 45-degree vertical field of view, a camera at z = 1.207107h, which is h / (2 tan
        // 22.5°), sees exactly h units of height at z = 0, so one world unit there equals one
        // pixel.
        GLU.gluPerspective(gl, 45.0f, (((float) width) * 1.0f) / ((float) height), 1.0f, 5000.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        //camera
        GLU.gluLookAt(gl, 0.0f, 0.0f, ((float) height) * 1.207107f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    /**
     * GLSurfaceView calls this before onSurfaceChanged, so textures are loaded before the layouts
     * read their sizes. iceStartTime is kept once the ice is active, so a recreated surface keeps
     * its growth clock.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        loadTextures(gl);
        if (!this.iceActive) {
            this.iceStartTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Scroll input reaches the base class at 30 percent strength.
     */
    @Override
    public void setScrollSpeed(float weatherIntensity) {
        super.setScrollSpeed(weatherIntensity * 0.3f);
    }


}
