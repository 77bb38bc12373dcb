/*
 * Moves a snow drop along a parabola computed from an accumulated step count, fades it out late in
 * its path, and draws it as a translated quad. update must run before draw in each frame to place
 * the drop. reset returns it to the start of its path at full opacity.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLSnowDrop extends GLMesh {
    /**
     * Step count since the last reset; position is recomputed from it rather than accumulated.
     */
    public int frames;
    public float gravity;
    /**
     * Start point of the path, owned by the drop; setOffset copies values into it.
     */
    public Vector3 offset = new Vector3();


    public GLSnowDrop() {
        super();

        this.vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(4*2);

        this.scale = 1.0f;
    }


    /**
     * frames accumulates timestamp, so timestamp is a step count, not a clock value. frameMillis
     * divides velocity. Fade example: frames 1750 gives scale 0.5, and 2500 or more gives 0.
     */
    public void update(long timestamp, float frameMillis) {
        this.frames = this.frames + (int) timestamp;
        // Example: velocity.x 2, frameMillis 4 and frames 10 move x to 5 past offset.x. A
        // frameMillis of 0 gives an infinite or NaN position.
        getPosition().x = (getVelocity().x / frameMillis) * this.frames + this.offset.x;
        getPosition().y = (getVelocity().y / frameMillis) * this.frames + 
                          (0.5f * this.gravity * this.frames * this.frames) + this.offset.y;

        // fade out linearly between 1000 and 2500
        if (this.frames >= 1000.0f ) {
            // At frames 1000 this gives exactly 1, so the fade starts without a jump from the
            // scale of 1 set by reset.
            this.scale = (2500.0f - this.frames) / 1500.0f;

            if (this.scale > 0.0f)
                return;
            this.scale = 0.0f;
        }
    }


    public void draw(GL10 gl, float alphaFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);

        modelMatrix.set(transformMatrix);
        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        // alphaFactor multiplies the fade, and the result fills all channels for the premultiplied
        // blend.
        this.alpha = (this.scale * alphaFactor);
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }


    public void reset() {
        this.frames = 0;
        this.scale = 1.0f;
    }


    public void setOffset(Vector3 offset) {
        // Copies the given values into offset, replacing the previous ones.
        this.offset.x = offset.x;
        this.offset.y = offset.y;
        this.offset.z = offset.z;
    }
}
