/*
 * Draws one raindrop quad whose placement and opacity come entirely from a GLRainDropAlgorithm,
 * and steps that algorithm forward after each draw. The other methods pass their arguments
 * straight to the algorithm. Each of them does nothing until createAlgorithm has built one, and
 * getCount returns 0 until then.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.Matrix4f;
import com.dutils.math.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLRaindrop extends GLMesh {
    /**
     * Null until createAlgorithm runs; every method checks it before use.
     */
    private GLRainDropAlgorithm alg = null;

    public GLRaindrop() {
        super();

        this.vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
    }


    public void draw(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        FloatBuffer transform = null;
        if (alg != null){
            transform = alg.getTransformBuffer();
        }
        // With no algorithm, or when it returns no transform, a newly built Matrix4f is multiplied
        // in instead, so draw still renders.
        if(transform == null){
            transform = new Matrix4f().asFloatBuffer();
        }
        
        gl.glMultMatrixf(transform);

        // Opacity fills all four channels to match the premultiplied GL_ONE blend; with no
        // algorithm only scaleFactor counts.
        this.alpha = (alg==null?1.0f:alg.getOpacity()) * scaleFactor;
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        if (alg == null)
            return;

        // Stepping after the draw means each frame shows the state computed during the previous
        // one. The value passed is twice nanoTime in seconds.
        long time = System.nanoTime();
        alg.advance((double) (2 * time) / 1000000000.0);
    }


    public int getCount() {
        if (alg != null)
            return alg.randomSide();
        return 0;
    }


    public void reset() {
        if (alg == null)
            return;
        alg.resetWind();
    }


    public void setSpeed(float s) {
        if (alg != null)
            alg.setPivotHeight(s);
    }


    public void setDensity(float density) {
        if (alg == null)
            return;
        alg.setWindInput(density);
    }


    public void setLevel(int level) {
        if (alg != null)
            alg.setMode(level);
    }


    /**
     * Replaces any earlier algorithm, so settings made through the setters before this call are
     * lost; note that height is the first argument.
     */
    public void createAlgorithm(float winHeight, float winWidth) {
        alg = GLRainDropAlgorithm.create(winHeight, winWidth, false);
    }
}
