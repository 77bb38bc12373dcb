/*
 * Holds one cloud quad of four 3-float vertices and four 2-float texture coordinates, drawn as a
 * textured triangle strip. The inherited scale doubles as opacity, and elapsed and duration store
 * a fade cycle that the renderer advances between frames.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLClouds extends GLMesh {
    private float elapsed;
    private float duration;

    public GLClouds() {
        vertexBuffer = BufferUtils.createFloatBuffer(3 * 4);
        texCoordBuffer = BufferUtils.createFloatBuffer(4 * 2);
        scale = 1.0f;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void setElapsed(float elapsed) {
        this.elapsed = elapsed;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public void draw(GL10 gl, float alphaFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // The push before the translate and Z rotation and the pop after drawing leave the
        // modelview matrix unchanged for the next cloud.
        gl.glPushMatrix();
        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);
        modelMatrix.set(transformMatrix);
        rotationMatrix.setIdentity();
        rotationMatrix.rotZ(rotation.z);
        modelMatrix.mul(rotationMatrix);
        gl.glMultMatrixf(modelMatrix.asFloatBuffer());
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // Color and alpha both equal alpha, so the premultiplied blend GL_ONE,
        // GL_ONE_MINUS_SRC_ALPHA fades the texture out evenly; at 0 the destination is left
        // unchanged.
        alpha = scale * alphaFactor;
        gl.glScalef(1,1, 1);
        gl.glColor4f(alpha, alpha, alpha, alpha);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}
