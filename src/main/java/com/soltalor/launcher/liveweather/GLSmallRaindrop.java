/*
 * Draws one small raindrop quad whose transform and opacity are read from a GLRainDropAlgorithm,
 * then moves that algorithm one step. Every setter forwards to the algorithm and is silently
 * dropped while alg is null. createAlgorithm therefore has to run before setSpeed, setDensity or
 * setLevel take effect, and getCount reports 0 until then.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.Matrix4f;
import com.dutils.math.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Same as GLRaindrop, but created with the flag true. It advances through advanceWithBounce, and
 * setDensity feeds setWindSpeed, which turns the drop at once.
 */
public class GLSmallRaindrop extends GLMesh {
    /**
     * Shared by draw and all the setters, and replaced as a whole by createAlgorithm.
     */
    private GLRainDropAlgorithm alg = null;

    public GLSmallRaindrop() {
        super();

        this.vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
    }


    public void draw(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        FloatBuffer transform = null;
        if (alg != null)
            transform = alg.getTransformBuffer();
        // Falls back to a new Matrix4f when there is no algorithm or it returns no transform, so
        // the quad is still drawn.
        if (transform == null){
            transform = new Matrix4f().asFloatBuffer();
        }
        
        gl.glMultMatrixf(transform);

        // Opacity times scaleFactor fills all four color channels, matching the GL_ONE source
        // factor of the premultiplied blend; with no algorithm, alpha is scaleFactor.
        this.alpha = (alg==null?1.0f:alg.getOpacity()) * scaleFactor;
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        // Advances after drawing, so the next frame shows the result. The argument is twice
        // nanoTime in seconds, computed in double here.
        if (alg != null)
            alg.advanceWithBounce(2 * (System.nanoTime()/1000000000.0));
    }


    public int getCount() {
        if (alg != null)
            return alg.randomSide();
        return 0;
    }


    public void reset() {
        if (alg != null)
            alg.resetWind();
    }


    public void setSpeed(float s) {
        if (alg == null)
            return;
        alg.setPivotHeight(s);
    }


    public void setDensity(float density) {
        if (alg != null)
            alg.setWindSpeed(density);
    }


    public void setLevel(int level) {
        if (alg == null)
            return;
        alg.setMode(level);
    }


    /**
     * Any previous algorithm, and the settings passed to it, are discarded; height is the first
     * argument.
     */
    public void createAlgorithm(float winHeight, float winWidth) {
        alg = GLRainDropAlgorithm.create(winHeight, winWidth, true);
    }
}
