/*
 * Draws one textured ice quad, translated to position and multiplied by rotationMatrix, at an
 * opacity of scale times scaleFactor. rotationMatrix is never reset here, so the quad keeps
 * whatever rotation was last written into it. scale starts at 1, so scaleFactor alone sets opacity
 * until scale changes.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLSnowIce extends GLMesh {
    public GLSnowIce() {
        super();

        this.vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
        this.scale = 1.0f;
    }


    public void draw(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);

        modelMatrix.set(transformMatrix);
        modelMatrix.mul(rotationMatrix);

        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        // The same alpha in all channels matches the GL_ONE source factor of the premultiplied
        // blend.
        this.alpha = scale * scaleFactor;
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}
