/*
 * Drives each live-weather scene's renderer by hand on the test thread. A proxy GL10 counts every
 * call by method name. drawScene attaches a fixed two-icon source, then calls onSurfaceCreated,
 * onSurfaceChanged at 1080 x 1920 and onDrawFrame in that order. It reports how many glDrawArrays
 * calls were counted. The test requires a nonzero count for all six scenes; only the dandelion
 * scene is also given a scroll velocity before each frame.
 */
package com.soltalor.launcher.liveweather;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.soltalor.launcher.weatherIcon.SnowIconDrawInfo;
import com.soltalor.launcher.weatherIcon.WeatherIconDrawInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL can't run under Robolectric, so each scene's renderer is driven by hand (surface created,
 * sized, a few frames) with a GL10 that records its calls; every scene must issue draw calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWeatherRenderTest {

    /** Counts the calls by method name; glGenTextures hands out fresh ids. */
    private static GL10 recordingGl(final Map<String, Integer> calls) {
        // This is a one-element array so that the lambda can advance it, because captured locals
        // must be effectively final. Ids start at 1, so no id handed out is 0, the name GL keeps
        // for the default texture.
        final int[] nextTexture = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (proxy, method, args) -> {
                    // The first call to a method stores 1 and each later call adds one, so three
                    // glDrawArrays calls leave 3 under that name.
                    Integer count = calls.get(method.getName());
                    calls.put(method.getName(), count == null ? 1 : count + 1);
                    // Apart from counting, glGenTextures is the only call with an effect.
                    if (method.getName().equals("glGenTextures")) {
                        // glGenTextures(n, textures, offset) fills slots offset to offset+n-1. For
                        // example, n=2 and offset=0 after one earlier id give ids[0]=2 and
                        // ids[1]=3.
                        int[] ids = (int[]) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            ids[(Integer) args[2] + i] = nextTexture[0]++;
                        }
                    }
                    return null;
                });
    }

    /** Two icons in the middle of a 1080 x 1920 screen, loaded and idle. */
    private static class Icons implements ILiveWeatherView.IconCallBack {
        /**
         * Two 200 x 200 rects side by side on the same row, with each icon's draw info a
         * SnowIconDrawInfo.
         */
        final ArrayList<Rect> rects = new ArrayList<>();
        final WeatherIconDrawInfo[] infos = {new SnowIconDrawInfo(), new SnowIconDrawInfo()};

        Icons() {
            rects.add(new Rect(200, 800, 400, 1000));
            rects.add(new Rect(600, 800, 800, 1000));
        }

        public int getIconCount() { return rects.size(); }
        /**
         * Returns a copy, so a caller that changes the list does not change the rects.
         */
        public ArrayList<Rect> getIconRects() { return new ArrayList<>(rects); }
        /**
         * Returns the distances from the point to the left, top, right and bottom edges of the
         * first rect that contains it. For example, (250, 850) gives {50, 50, 150, 150}.
         * Rect.contains excludes the right and bottom edges, so (400, 850) falls in neither rect
         * and gets null.
         */
        public int[] getIconMargins(int x, int y) {
            for (Rect r : rects) {
                if (r.contains(x, y)) {
                    return new int[]{x - r.left, y - r.top, r.right - x, r.bottom - y};
                }
            }
            return null;
        }
        public boolean isIconAt(int x, int y) { return getIconMargins(x, y) != null; }
        /**
         * The profile is a zero-filled array as long as the icon is wide, which is 200 entries
         * here.
         */
        public int[] getIconProfile(int index) { return new int[rects.get(index).width()]; }
        public WeatherIconDrawInfo getIconInfo(int index, int container) { return infos[index]; }
        public void removeIcon(int index, int container) { }
        /**
         * The remaining answers are fixed: ready, never busy, hidden, animating, loading or
         * scrolling, touch off, and 300 px of bottom padding.
         */
        public boolean isReady() { return true; }
        public boolean isBusy() { return false; }
        public boolean isHidden() { return false; }
        public boolean isAnimating() { return false; }
        public boolean isLoading() { return false; }
        public boolean isScrolling() { return false; }
        public boolean isIconDropEnabled() { return true; }
        public void refresh() { }
        public int getPaddingBottom() { return 300; }
        public boolean isTouchEnabled() { return false; }
    }

    /**
     * Draws at least three frames and then until the scene has issued draw calls (snow and seeds
     * start off screen), at most 60; returns the draw calls.
     */
    private static int drawScene(LiveWeatherGLView view, boolean gust) {
        Map<String, Integer> calls = new HashMap<>();
        GL10 gl = recordingGl(calls);
        // The icon source is attached before any surface callback runs.
        view.setIconCallBack(new Icons());
        // The renderer is taken from the view's field and called directly, with no GL thread in
        // between.
        LiveWeatherGLRender renderer = view.renderer;
        renderer.onSurfaceCreated(gl, null);
        // 1080 x 1920 is the screen size the icon rects are placed in.
        renderer.onSurfaceChanged(gl, 1080, 1920);
        for (int frame = 0; frame < 60; frame++) {
            if (gust) {
                // A fast fling blows the seeds in from the left.
                view.setScrollVelocity(5000);
            }
            renderer.onDrawFrame(gl);
            Integer draws = calls.get("glDrawArrays");
            // frame >= 2 means at least three frames have been drawn before returning. The count
            // is cumulative, so draws that first appear on frame 5 return the total after six
            // frames.
            if (frame >= 2 && draws != null) {
                return draws;
            }
        }
        // After 60 frames with no draw call, the result is 0, which fails the assertion that the
        // count is positive.
        Integer draws = calls.get("glDrawArrays");
        return draws == null ? 0 : draws;
    }

    @Test
    public void everySceneIssuesDrawCalls() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue("snow", drawScene(new GLSnowFallView(context), false) > 0);
        assertTrue("rain", drawScene(new GLRainFallView(context), false) > 0);
        assertTrue("cloudy", drawScene(new GLCloudyView(context), false) > 0);
        assertTrue("sunny", drawScene(new GLSunnyView(context), false) > 0);
        assertTrue("thunder shower", drawScene(new GLThunderShowerView(context), false) > 0);
        // Only the dandelion scene runs with gust true.
        assertTrue("dandelion", drawScene(new GLDandelionView(context), true) > 0);
    }
}
