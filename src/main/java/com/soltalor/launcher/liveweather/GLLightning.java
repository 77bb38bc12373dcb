/*
 * A lightning quad that stores brightness, flash duration and an offset for its caller. It draws
 * at position, turned about Z, with alpha equal to scale times alphaFactor, and draw reads none of
 * the three stored values.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLLightning extends GLMesh {
	/** CONSTRUCTOR */
	public GLLightning() {
		vertexBuffer = BufferUtils.createFloatBuffer(12);
		texCoordBuffer = BufferUtils.createFloatBuffer(8);
		// The defaults are a flash duration of 10000 and a brightness of 0.
		flashDuration = 10000.0f;
		brightness = 0.0f;
		scale = 1.0f;
	}

	public void draw(GL10 gl,float alphaFactor) {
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
		alpha=scale*alphaFactor;
	  	gl.glColor4f(alpha, alpha, alpha, alpha);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/** FIELDS */
	Vector3 offset = new Vector3();
	protected float brightness;
	protected float flashDuration;


	public float getBrightness() {
		return brightness;
	}

	
	public Vector3 getOffset() {
		return offset;
	}

	
	public float getFlashDuration() {
		return flashDuration;
	}

	
	public void setBrightness(float value) {
		this.brightness = value;
	}

	
	public void setOffset(Vector3 value) {
		// Keeps the given vector itself, unlike the GLMesh setters that copy. Later changes to the
		// caller's vector therefore show through getOffset().
		this.offset = value;
	}

	
	public void setFlashDuration(float value) {
		this.flashDuration = value;
	}
}
