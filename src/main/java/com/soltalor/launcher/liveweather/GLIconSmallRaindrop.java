/*
 * A small raindrop quad that keeps start and end points and flip, visibility and fade settings for
 * its caller. It draws like the other meshes: moved to position, turned about Z, and blended with
 * alpha equal to scale times alphaFactor.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLIconSmallRaindrop extends GLMesh {
	/** CONSTRUCTOR */
	public GLIconSmallRaindrop() {
		vertexBuffer = BufferUtils.createFloatBuffer(12);
		texCoordBuffer = BufferUtils.createFloatBuffer(8);
		startPoint = new Vector3();
		endPoint = new Vector3();
		flipped = false;
		visible = true;
		scale = 1.0f;
		// draw reads none of startPoint, endPoint, flipped, visible, fadeFactor or colors. A drop
		// whose visible flag is false still renders if draw is called, so callers must test
		// isVisible() first.
		colors = new int[] { 40, 40, 40, 40 };
	}

	public void setStartPoint(Vector3 pos) {
		// Copies into the owned vector. getStartPoint and getEndPoint return those same vectors,
		// so editing a returned point moves the stored one.
		startPoint.set(pos);
	}

	public void setEndPoint(Vector3 pos) {
		endPoint.set(pos);
	}

	public void setFlipped(boolean flip) {
		this.flipped = flip;
	}

	public void setVisible(boolean vis) {
		this.visible = vis;
	}

	public void setFadeFactor(float fade) {
		this.fadeFactor = fade;
	}

	public Vector3 getStartPoint() {
		return this.startPoint;
	}

	public Vector3 getEndPoint() {
		return this.endPoint;
	}

	public boolean isFlipped() {
		return this.flipped;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public float getFadeFactor() {
		return this.fadeFactor;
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
		gl.glScalef(1.0f, 1.0f, 1.0f);
		gl.glColor4f(alpha, alpha, alpha, alpha);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/** FIELDS */
	protected Vector3 startPoint;
	protected Vector3 endPoint;
	protected boolean flipped;
	protected boolean visible;
	/**
	 * Is 0.8 until setFadeFactor is called. Nothing in this class applies it.
	 */
	protected float fadeFactor = 0.8f;
	protected int[] colors;
}
