/*
 * Renders six drifting cloud layers on an OpenGL ES 1.x surface and pushes them sideways when the
 * user scrolls. Textures load in onSurfaceCreated and must exist before onSurfaceChanged lays out
 * the clouds, because layout reads texture sizes. Each onDrawFrame turns pending scroll into wind,
 * draws every layer, then advances positions and opacity and schedules the next frame about 35 ms
 * on.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.opengl.GLU;
import android.os.SystemClock;

import com.soltalor.launcher.R;

import com.dutils.math.RandomUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCloudyRender extends LiveWeatherGLRender {

    private float windDirection;
    private long transitionDuration;
    private long transitionElapsed;
    private float currentOffset;
    private TextureInfo[] cloudTextures = new TextureInfo[6];
    private int[] cloudTextureIds;
    private GLClouds[] clouds;

    private float[] cloudDepths;
    private boolean moving = false;
    private float pendingScroll = 0;

    public GLCloudyRender(Context context, LiveWeatherGLView view) {
        super(context, view);
        windDirection = 1;
        transitionDuration = 1400;
        transitionElapsed = 0;
        currentOffset = 0;
        cloudDepths = new float[]{-0.1f, 0, 0, -0.4f, -2.2f, -0.2f};
        cloudTextureIds = new int[]{
                R.drawable.cloud_layer_1, R.drawable.cloud_layer_2, R.drawable.cloud_layer_3,
                R.drawable.cloud_layer_4, R.drawable.cloud_layer_5, R.drawable.cloud_layer_6
        };
        clouds = new GLClouds[6];
        for (int i = 0; i < 6; ++i) {
            clouds[i] = new GLClouds();
        }
    }

    private float jitterY(int viewHeight, int index) {
        // Picks a random y in a band 7% of the height tall that rises with index; for index 2 and
        // height 1920 the range is about 269 to 403.
        return viewHeight * (RandomUtils.nextFloat(index * 0.07f + 0.5f, index * 0.07f + 0.57f) - 0.5f);
    }

    private void layoutClouds(int width, int height) {
        Vector3 velocity = new Vector3();
        Vector3 position = new Vector3();
        for (int i = 0; i < 6; ++i) {
            // Even layers drift right and odd layers drift left, 1.5 units per frame at width
            // 1080, scaling with width.
            velocity.x = width * (i % 2 == 0 ? 1.5f : -1.5f) / 1080.0f;
            // Starts each layer at a random x within half of the width plus four texture widths on
            // either side of center.
            position.x = (width + cloudTextures[i].width * 4) * RandomUtils.nextFloat(-0.5f, 0.5f);
            position.y = jitterY(height, i);
            position.z = width * cloudDepths[i];
            velocity.y = 0;
            velocity.z = 0;
            float duration = RandomUtils.nextFloat(15000, 18000);
            clouds[i].setScale(0);
            clouds[i].setElapsed(0);
            clouds[i].setDuration(duration);
            clouds[i].setVelocity(velocity);
            clouds[i].setPosition(position);
            // Quad size is four texture sizes scaled by height over 1920, so a 1920-high surface
            // uses exactly four times the texture pixels.
            clouds[i].setWidth(cloudTextures[i].width * 4 * height / 1920.0f);
            clouds[i].setHeight(cloudTextures[i].height * 4 * height / 1920.0f);
            clouds[i].fillBuffers();
            clouds[i].setTextureId(cloudTextures[i].textureId);
        }
    }

    private void loadTextures(GL10 gl) {
        for (int i = 0; i < 6; ++i) {
            cloudTextures[i] = loadTexture(gl, cloudTextureIds[i]);
        }
    }

    private void moveClouds(float x, float y, float z) {
        for (int i = 0; i < 6; ++i) {
            clouds[i].moveBy(x, y, z);
        }
    }

    private void updateClouds(long timeElapsed) {
        for (int i = 0; i < 6; ++i) {
            GLClouds cloud = clouds[i];
            Vector3 position = cloud.getPosition();
            // Velocity is added once per call, so drift speed follows the frame rate rather than
            // elapsed time.
            position.add(cloud.getVelocity());
            float elapsed = cloud.getElapsed();
            float duration = cloud.getDuration();
            float scale = cloud.getScale();
            // Fade-in adds 0.02 per frame from 0, taking about 35 frames to reach 0.7; only then
            // does the elapsed clock run and the cosine opacity take over.
            if (scale < 0.7f) {
                scale += 0.02f;
            } else {
                scale = computeOpacity(elapsed, duration);
                elapsed += timeElapsed;
            }
            cloud.setScale(scale);
            // Restarting after one full period keeps opacity continuous, since the cosine gives
            // 0.7 both at 0 and at duration.
            if (elapsed > duration) {
                elapsed = 0;
            }
            cloud.setElapsed(elapsed);
            // Clouds that leave the screen on one side come back in from the other
            if (i % 2 == 0) {
                // The factor (1 - depth * 0.41) widens the bound for layers placed further back:
                // depth -2.2 gives 1.902. A wrapped layer re-enters just outside the opposite edge
                // at a fresh random height.
                if (position.x > (surfaceWidth * (1.0f - cloudDepths[i] * 0.41f) + cloudTextures[i].width * 4) * 0.5f) {
                    position.x = surfaceWidth * -0.5f * (1.0f - cloudDepths[i] * 0.41f) - cloudTextures[i].width * 4 * RandomUtils.nextFloat(0.5f, 0.65f);
                    position.y = jitterY(surfaceHeight, i);
                }
            } else {
                if (position.x < (surfaceWidth * (1.0f - cloudDepths[i] * 0.41f) + cloudTextures[i].width * 4) * -0.5f) {
                    position.x = surfaceWidth * 0.5f * (1.0f - cloudDepths[i] * 0.41f) + cloudTextures[i].width * 4 * RandomUtils.nextFloat(0.5f, 0.75f);
                    position.y = jitterY(surfaceHeight, i);
                }

            }
        }
    }

    private float computeOpacity(float elapsed, float duration) {
        // One cosine period per duration, running from 0.7 at elapsed 0 to 1.0 at half the
        // duration.
        return 0.85f - 0.15f * (float) Math.cos(6.283185 / duration * elapsed);
    }

    private void updateWind(long dt) {
        float scrollOffset = consumeScroll();
        // Offsets beyond ±15 set the wind direction, and a reversal during a push restarts its
        // timing. Smaller offsets count as no scroll.
        if (scrollOffset > 15.0f) {
            if (moving && windDirection == -1) {
                transitionElapsed = 0;
            }
            windDirection = 1;
        } else if (scrollOffset < -15.0f) {
            if (moving && windDirection == 1) {
                transitionElapsed = 0;
            }
            windDirection = -1;
        } else {
            scrollOffset = 0;
        }
        if (moving) {
            transitionElapsed += dt;
            if (transitionElapsed < transitionDuration) {
                // Each frame of a push shifts every cloud by a speed that eases toward 0 over
                // transitionDuration, scaled by surface width over 1080.
                currentOffset = computeTransitionOffset(transitionElapsed, transitionDuration) * surfaceWidth / 1080.0f;
                moveClouds(windDirection * currentOffset, 0, 0);
            } else {
                transitionElapsed = 0;
                moving = false;
            }
        } else {
            if (scrollOffset != 0) {
                moving = true;
            }
        }
    }

    private float computeTransitionOffset(long elapsed, long duration) {
        // With the 1400 ms default the ramp lasts 140 ms and rises to 7. The speed then restarts
        // at 7.7 and falls by 0.055/9 per ms, reaching exactly 0 at 1400.
        float rampDuration = duration * 0.1f;
        if (elapsed < rampDuration) {
            return 0.05f * elapsed;
        } else {
            float thresh = 0.055f * rampDuration;
            return thresh - 0.055f * (elapsed - rampDuration) / 9.0f;
        }
    }

    public float consumeScroll() {
        synchronized (scrollLock) {
            // Magnitudes under 1 are cleared and dropped; larger ones are returned uncleared, and
            // both paths set scrollConsumed.
            if (scrollOffset >= 1.0f || scrollOffset <= -1.0f) {
                float temp = scrollOffset;
                scrollConsumed = true;
                return temp;
            } else {
                scrollOffset = 0;
                scrollConsumed = true;
                return 0;
            }

        }
    }

    public void resetScroll() {
        pendingScroll = 0;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        long time = SystemClock.uptimeMillis();
        // Wind advances by a fixed 35 ms step, the same frame period targeted below.
        updateWind(35L);
        for (int i = 0; i < 6; ++i) {
            clouds[i].draw(gl, frameAlpha);
        }
        updateClouds(frameDelta(35L));
        // Subtracts this frame's work time from 35 ms; a frame that overran schedules the next one
        // at once.
        int dt = (int) (35L - (SystemClock.uptimeMillis() - time));
        scheduleNextFrame(dt > 0 ? dt : 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (this.surfaceWidth != width || this.surfaceHeight != height) {
            layoutClouds(width, height);
        }
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        gl.glViewport(0, 0, width, height);

        // 设置透视投影模式
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // 重置投影矩阵
        gl.glLoadIdentity();
        // 计算宽高比例
        // 根据比例设置投影矩阵
        float ratio = (float) width / height;
        GLU.gluPerspective(gl, 45.0f, ratio, 1, 5000);
        // 设置视角
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // The eye distance is 1.207107 × height, which is half the height divided by tan(22.5°).
        // With the 45° field of view, the z = 0 plane therefore spans exactly height units
        // vertically, one unit per pixel.
        GLU.gluLookAt(gl, 0, 0, height * 1.207107f, 0, 0, 0, 0, 1, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig c) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        loadTextures(gl);
    }

    @Override
    public void setScrollSpeed(float offset) {
        // While idle, a nonzero offset is latched only if none is already held. A zero offset, or
        // any offset while a push is running, clears the latch.
        if (!moving && offset != 0) {
            if (pendingScroll == 0) {
                pendingScroll = offset;
            }
        } else {
            pendingScroll = 0;
        }
        // Only the first offset of a scroll reaches the scene; while the clouds move it reads 0.
        super.setScrollSpeed(pendingScroll);
    }

}
