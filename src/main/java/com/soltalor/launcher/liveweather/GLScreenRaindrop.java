/*
 * Holds a screen raindrop quad with a radius, speed, limit and accumulated force vector, and draws
 * it translated to position and turned by rotation.z. draw reads only position, rotation and
 * scale. The other fields are only stored and returned here, apart from velocity2, which
 * applyForce and reset edit.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLScreenRaindrop extends GLMesh {
    protected float radius;
    /**
     * Starts at (1, 1, 1), not zero: applyForce(2, 0, 0) on a new drop yields (3, 1, 1), so reset
     * must run first if only the applied forces are to count.
     */
    protected Vector3 velocity2 = new Vector3(1, 1, 1);
    protected float limit;
    protected float speed;


    public GLScreenRaindrop() {
        super();

        vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
        // Scale 1 means draw shows the drop at the full scaleFactor until scale changes.
        limit = 10000.0f;

        speed = 0.0f;
        scale = 1.0f;
    }


    public float getRadius() {
        return radius;
    }


    public float getSpeed() {
        return speed;
    }


    public float getLimit() {
        return limit;
    }


    public void draw(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);

        modelMatrix.set(transformMatrix);
        rotationMatrix.setIdentity();
        rotationMatrix.rotZ(rotation.z);
        modelMatrix.mul(rotationMatrix);

        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        // Alpha goes into every channel for the premultiplied GL_ONE blend, so scale acts as a
        // fade.
        this.alpha = scale * scaleFactor;
        gl.glScalef(1.0f, 1.0f, 1.0f);
        gl.glColor4f(alpha, alpha, alpha, alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }


    public void setRadius(float radius) {
        this.radius = radius;
    }


    public void applyForce(Vector3 v) {
        // Forces accumulate across calls; nothing here decays or caps velocity2.
        velocity2.add(v);
    }


    /**
     * Clears velocity2, so the next applyForce sets it rather than adding to it.
     */
    public void reset() {
        velocity2.set(0, 0, 0);
    }


    public void setSpeed(float speed) {
        this.speed = speed;
    }


    public void setLimit(float limit) {
        this.limit = limit;
    }
}
