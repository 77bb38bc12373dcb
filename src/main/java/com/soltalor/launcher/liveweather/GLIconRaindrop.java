/*
 * A raindrop quad that carries four corner points alongside the GLMesh transform. It draws at
 * position, turned about Z by rotation.z, with one alpha equal to scale times alphaFactor.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLIconRaindrop extends GLMesh {

	public int iconType = 0;
	public float sizeScale = 1.0f;
	public float speed = 0;
	public int frameIndex = 1;
	int rectIndex=-1;
	public boolean landed=false;
	/** CONSTRUCTOR */
	public GLIconRaindrop() {
		vertexBuffer = BufferUtils.createFloatBuffer(12);
		texCoordBuffer = BufferUtils.createFloatBuffer(8);
		topLeft = new Vector3();
		topRight = new Vector3();
		bottomLeft = new Vector3();
		bottomRight = new Vector3();
		// Starts at 0, and since draw uses scale as alpha, the drop stays invisible until setScale
		// raises it.
		scale = 0.0f;
	}

	public void setTopLeft(Vector3 pos) {
		// The setters copy into the drop's own corner vectors. The getters return those same
		// vectors, so changing a returned corner changes the drop.
		topLeft.set(pos);
	}

	public void setTopRight(Vector3 pos) {
		topRight.set(pos);
	}

	public void setBottomLeft(Vector3 pos) {
		bottomLeft.set(pos);
	}

	public void setBottomRight(Vector3 pos) {
		bottomRight.set(pos);
	}

	public Vector3 getTopLeft() {
		return this.topLeft;
	}

	public Vector3 getTopRight() {
		return this.topRight;
	}

	public Vector3 getBottomLeft() {
		return this.bottomLeft;
	}

	public Vector3 getBottomRight() {
		return this.bottomRight;
	}

	@Override
	public void setScale(float scale) {
		// Clamps to [0, 1]: 1.4 becomes 1 and -0.2 becomes 0, which keeps alpha between 0 and
		// alphaFactor.
		this.scale = scale < 0.0f ? 0.0f : scale > 1.0f ? 1.0f : scale;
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
		// All four channels get the same alpha. This matches the ONE / ONE_MINUS_SRC_ALPHA blend
		// below, which expects color already multiplied by alpha.
		gl.glColor4f(alpha, alpha, alpha, alpha);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/** FIELDS */
	private Vector3 topLeft;
	private Vector3 topRight;
	private Vector3 bottomLeft;
	private Vector3 bottomRight;
}
