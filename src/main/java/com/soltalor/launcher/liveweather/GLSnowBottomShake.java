/*
 * Draws one textured quad translated to position, with no rotation, at an opacity of scale times
 * scaleFactor. The buffers hold four three-float vertices and four texture pairs for the
 * four-vertex triangle strip.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLSnowBottomShake extends GLMesh {
    public GLSnowBottomShake() {
        super();

        this.vertexBuffer = BufferUtils.createFloatBuffer(12);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(8);

        scale = 1;
    }


    public void draw(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);

        modelMatrix.set(transformMatrix);

        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        this.alpha = scale * scaleFactor;
        // The same alpha in every channel suits the premultiplied GL_ONE blend; scale starts at 1,
        // so scaleFactor alone sets opacity until scale changes.
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}
