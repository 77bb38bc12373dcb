/*
 * Models a snowflake that decelerates evenly to rest after falling maxHeight, and draws it as a
 * quad. The expected order is setMaxHeight and a velocity, then computeFall, then startFall, then
 * one getFallHeight call per step. getX and getY give where the fall ends.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLSnowFlake extends GLMesh {
    public float swayPhase;
    public int phase = 0;
    public float fallAcceleration = 0.0f;
    public Vector3 fallOrigin = new Vector3();
    public float duration = 0.0f;
    public long elapsed = 0L;
    public float maxHeight = 0.0f;
    public Vector3 startPosition = new Vector3();


    public GLSnowFlake() {
        super();
        this.vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
    }


    // deceleration and time needed to come to rest after falling maxHeight
    public void computeFall() {
        // Uniform deceleration from speed v = |velocity.y| / 50 to 0 over maxHeight h gives a =
        // -v²/(2h) and t = 2h/v. Example: velocity.y -100 and maxHeight 200 give v 2, a -0.01 and
        // duration 200. A maxHeight or velocity.y of 0 divides by zero.
        this.fallAcceleration = (-1.0f * this.velocity.y * this.velocity.y) / 
                             (maxHeight * 2.0f * 50.0f * 50.0f);
        this.duration = maxHeight * 2.0f / (Math.abs(this.velocity.y) / 50.0f);
    }


    public float getFallHeight(long timestamp) {
        // timestamp is ignored, and each call advances elapsed by 50. With the numbers above,
        // successive calls return 87.5, 150, 187.5 and 200, then maxHeight once elapsed passes
        // duration.
        elapsed += 50L;
        if (elapsed <= duration) {
            return (Math.abs(getVelocity().y) / 50.0f) * elapsed + 
                   (0.5f * this.fallAcceleration * elapsed * elapsed);
        }
        return maxHeight;
    }


    public Vector3 getFallOrigin() {
        return this.fallOrigin;
    }


    public float getX() {
        // Horizontal drift over the fall is maxHeight times velocity.x / velocity.y, with the sign
        // of velocity.x. Example: maxHeight 200 and velocity (50, -100) give x + 100.
        float diff = Math.abs((maxHeight * getVelocity().x) / getVelocity().y);
        if (getVelocity().x <= 0.0f){
            diff = -diff;
        }
        return position.x + diff;
    }


    public float getY() {
        // The end point lies maxHeight below position, so the fall runs toward smaller y.
        return position.y - maxHeight;
    }


    public void draw(GL10 gl, float alphaFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(position.x, position.y, position.z);

        modelMatrix.set(transformMatrix);
        rotationMatrix.setIdentity();
        rotationMatrix.rotZ(rotation.z);
        modelMatrix.mul(rotationMatrix);

        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        this.alpha = scale * alphaFactor;
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }


    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }


    public void startFall(Vector3 position) {
        // Adds into fallOrigin, not position, and restarts the fall clock.
        fallOrigin.add(position);
        this.elapsed = 0L;
    }
}
