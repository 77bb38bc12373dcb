/*
 * Draws a textured strip of snow whose texture coordinates span width2 by height2. fillBuffers
 * writes those coordinates from the two fields, so setWidth2 and setHeight2 must run before it.
 * Changing them later has no effect until fillBuffers runs again.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class GLSnowBottom extends GLMesh {
    private float height2;
    private float width2;


    public GLSnowBottom() {
        super();

        vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
        // Scale 0 leaves alpha at 0, so the strip is invisible until something raises scale.
        scale = 0.0f;
    }

    @Override
    public void fillBuffers() {
        super.fillBuffers();

        // These are texture coordinates for the four strip corners (0,0), (w,0), (0,h) and (w,h);
        // with width2 of 3, the horizontal texture coordinate runs from 0 to 3 across the quad.
        float vertices[] = { 0, 0, this.width2, 0, 0, this.height2, this.width2, this.height2 };

        ((Buffer) texCoordBuffer).position(0);
        // Position is rewound before the put so writing starts at index 0, and again after it so
        // GL reads from the start. Casting to Buffer binds the call to the Buffer method, which
        // older runtimes lacking FloatBuffer's own override also have.
        texCoordBuffer.put(vertices);
        ((Buffer) texCoordBuffer).position(0);
    }


    public void draw(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);

        modelMatrix.set(transformMatrix);
        // rotationMatrix is not reset here, so the strip takes whatever rotation was last written
        // into it.
        modelMatrix.mul(rotationMatrix);

        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        this.alpha = scale * scaleFactor;
        gl.glColor4f(alpha, alpha, alpha, alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }


    public void setHeight2(float height2) {
        this.height2 = height2;
    }


    public void setWidth2(float width2) {
        this.width2 = width2;
    }
}
