/*
 * Draws one element of the sunny scene, either directly at position turned by rotation.z, or
 * through drawWithOffset, which swings it around a pivot with its own angle, size and fade. update
 * moves the element by velocity, and fadeIn and fadeTo change alpha2, which only drawWithOffset
 * reads. baseSize, offsetX, pulseSize and pulseAmount are only stored and returned here.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLSunnyCompent extends GLMesh {
    protected float baseSize;
    protected float offsetX;
    private float angle;
    protected float pulseSize;
    protected float pulseAmount;
    /**
     * Defaults to 0, which shrinks the quad to nothing in drawWithOffset until setScale2 is
     * called.
     */
    private float scale2 ;
    private Vector3 center = new Vector3();
    /**
     * Starts at 0, so drawWithOffset draws nothing visible until a fade raises it.
     */
    private float alpha2 = 0.0f;


    public GLSunnyCompent() {
        super();

        this.vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        this.texCoordBuffer = BufferUtils.createFloatBuffer(4*2);

        this.scale = 1.0f;

        this.center.x = 0.0f;
        this.center.y = 0.0f;
        this.center.z = 0.0f;
    }


    public void setBaseSize(float baseSize) {
        this.baseSize = baseSize;
    }


    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }


    public void setAngle(float angle) {
        this.angle = angle;
    }


    public void setCenter(Vector3 center) {
        // Keeps the caller's vector rather than a copy, so later changes to that vector move the
        // pivot.
        this.center = center;
    }


    public void setScale2(float scale2) {
        this.scale2 = scale2;
    }


    public void setPulseSize(float pulseSize) {
        this.pulseSize = pulseSize;
    }


    public void setPulseAmount(float pulseAmount) {
        this.pulseAmount = pulseAmount;
    }


    /**
     * Moves the element by its velocity, one step per frame.
     */
    public void update() {
        position.add(velocity);
    }


    public void fadeIn() {
        // Each call adds 0.02, so a fade from 0 takes about 50 calls. The step that crosses 1 can
        // leave alpha2 up to 0.02 above it for one call; the next call clamps it to exactly 1.
        if (this.alpha2 == 1.0f)
            return;
        if (this.alpha2 < 1.0f) {
            this.alpha2 += 0.02f;
        } else {
            this.alpha2 = 1.0f;
        }
    }


    public void fadeTo(float value) {
        if (this.alpha2 == value)
            return;
        // Alpha only falls gradually, by 0.02 per call; a target above alpha2 is reached at once.
        // Example: going from 1 to 0.5 takes about 25 calls, and a step that overshoots below the
        // target is snapped up to it on the next call.
        if (this.alpha2 > value) {
            this.alpha2 -= 0.02f;
        } else {
            this.alpha2 = value;
        }
    }


    public float getBaseSize() {
        return baseSize;
    }


    public float getOffsetX() {
        return offsetX;
    }


    public float getAngle() {
        return angle;
    }


    public float getPulseSize() {
        return pulseSize;
    }


    public float getPulseAmount() {
        return pulseAmount;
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

        this.alpha = scale * scaleFactor;
        gl.glScalef(1.0f, 1.0f, 1.0f);
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }


    // rotates by angle around the center point
    public void drawWithOffset(GL10 gl, float scaleFactor) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        transformMatrix.setIdentity();
        // The matrix is T(position - center) · Rz(angle) · T(center), so a vertex v ends at
        // position - center + R(center + v). Angle 0 places it at position + v, as draw does;
        // other angles swing it around the world point position - center at a distance of
        // |center|.
        transformMatrix.setTranslation(position.x - this.center.x, 
                                       position.y - this.center.y, position.z);

        modelMatrix.set(transformMatrix);
        rotationMatrix.setIdentity();
        rotationMatrix.rotZ(angle);
        modelMatrix.mul(rotationMatrix);

        transformMatrix.setIdentity();
        transformMatrix.setTranslation(this.center.x, this.center.y, 0);

        modelMatrix.mul(transformMatrix);

        gl.glMultMatrixf(modelMatrix.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);

        // alpha2 applies the fade on top of scale and scaleFactor.
        this.alpha = (scale * scaleFactor * alpha2);
        // Applied after the model matrix, so it scales vertices in local space: scale2 resizes the
        // quad without changing the radius of its swing.
        gl.glScalef(scale2, scale2, 1);
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}
