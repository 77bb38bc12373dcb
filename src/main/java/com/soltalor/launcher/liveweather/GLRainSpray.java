/*
 * Renders one textured quad of rain spray whose opacity pulses as a sine of the time it is given.
 * update writes position, rotation and scale from the start point stored by setOrigin, and draw
 * then turns position, rotation.z and scale into a model matrix and a color. When mode is 1 or 2,
 * setOrigin must run before update, because those cases read origin, which starts null.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLRainSpray extends GLMesh {
    /**
     * Only 0, 1 and 2 have a case in update; any other value leaves the spray unchanged.
     */
    int mode = 0;
    long time = 0;
    Vector3 origin = null;
    float baseZ = 0;
    float gravity = 0;


    public GLRainSpray() {
        super();

        // Room for four vertices of three floats and four texture pairs, matching the four-vertex
        // strip drawn in draw.
        vertexBuffer = BufferUtils.createFloatBuffer(4*3);
        texCoordBuffer = BufferUtils.createFloatBuffer(4*2);
        // Scale 0 gives alpha 0, so the spray is invisible until update or setScale raises it.
        scale = 0.0f;
    }


    @Override
    public void setScale(float scale) {
        if (scale < 0.0f){
            scale = 0.0f;
        }
        else
            if (scale > 1.0f){
                scale = 1.0f;
            }

        this.scale = scale;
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

        // Alpha fills every color channel, which matches the GL_ONE source factor below: the
        // texture is treated as premultiplied, so scale fades it toward nothing.
        this.alpha = scale*scaleFactor;
        gl.glScalef(1f, 1f, 1f);
        gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }


    public void setOrigin(Vector3 origin) {
        setPosition(origin);
        this.origin = origin;
    }


    // Mode 0 only pulses in place; modes 1 and 2 also fly along a parabola from the origin.
    public void update(long now, long timestep) {
        // now serves as elapsed time in both the sine and the motion, so the caller passes time
        // since the spray started, not a clock reading.
        float elapsed = now;
        double fallfactor = now * Math.PI;

        double fps = timestep;

        switch(mode) {
        case 0:
            // Example: timestep 1000 and now 500 give sin(pi/2) = 1 and scale 0.3, and now 1000
            // brings it back to 0. scale is written directly, not through setScale, so it ranges
            // from -0.3 to 0.3, and timestep 0 makes it NaN.
            fallfactor /= fps;
            scale =  (float) ((0.3f) * Math.sin(fallfactor));

            break;

        case 1:
        case 2:
            getPosition().x = origin.x + (getVelocity().x * elapsed);
            // x moves linearly, and y adds half of gravity times elapsed squared, both measured
            // from origin, so the position is recomputed on each call rather than accumulated.
            getPosition().y = (getVelocity().y * elapsed) + (0.5f*gravity*elapsed*elapsed) + origin.y;
            fallfactor /= fps;
            scale =  (float) ((0.8f) * Math.sin(fallfactor));
            // acceleration.z acts as a spin rate: the angle grows linearly from baseZ with
            // elapsed.
            getRotation().z = baseZ + (getAcceleration().z * elapsed);
            break;
        }
    }
}
