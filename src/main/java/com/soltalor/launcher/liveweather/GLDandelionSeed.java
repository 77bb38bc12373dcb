/*
 * Models one dandelion seed as a textured quad that travels along x on a slowing curve and can be
 * drawn turned in place or about an offset pivot. A caller sets the start velocity and calls
 * init(maxSpeed) and wind(), then computeAcc(), and afterwards feeds frame deltas to move(), which
 * returns the distance covered so far. flyTime, acc and LEG are the state shared between
 * computeAcc() and move(). getEndX() and getEndY() give the point that full distance reaches along
 * the velocity's slope. Both draw methods push and pop the modelview matrix, so transforms do not
 * build up from one seed to the next.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.BufferUtils;
import com.dutils.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class GLDandelionSeed extends GLMesh {
	public int state = 0;
	private Vector3 gust = new Vector3();
	public int seedCount = 0;
	public boolean alive = true;
	public float acc = 0f;
	public Vector3 wind = new Vector3();
	public float LEG = 0f;
	/**
	 * Sum of every delta passed to move(). Only wind() sets it back to 0, so each new flight needs
	 * wind() before its first move().
	 */
	public long flyTime = 0;
	public float maxSpeed = 0f;
	private float drift=0f;
	private float sway=0f;

	public GLDandelionSeed() {
		vertexBuffer = BufferUtils.createFloatBuffer(12);
		texCoordBuffer = BufferUtils.createFloatBuffer(8);
		scale = 1.0f;
	}

	public Vector3 getWind() {
		return wind;
	}

	public void init(float speed) {
		maxSpeed = speed;
	}

	/*1 set the start velocity*/
	@Override
	public void setVelocity(Vector3 velocity){
		this.velocity.set(velocity);
	}
	/*2 start with windspeed*/
	public void wind(Vector3 wind){
		this.wind.set(wind);
		flyTime=0; //start = 0
	}
	public void setSway(float spdfactor){
		sway=spdfactor;
	}
	public void setDrift(float windpress){
		drift=windpress;
	}
	/*3 compute acc and LEG*/
	public void computeAcc(){
		// Call only after setVelocity() and init(). acc and LEG are chosen so the travel curve
		// reaches maxSpeed with zero slope at flyTime == LEG. For example, maxSpeed 100 and
		// velocity.x 50 give startSpeed 3, LEG about 66.7 and acc about -0.045, so travel at LEG
		// is 200 - 100 = 100. A velocity.x of 0 makes LEG infinite, and move() then returns 0.
		float startSpeed = velocity.x / 16.666666f;
		acc = -1 * velocity.x * velocity.x / (maxSpeed * 2 * 16.666666f * 16.666666f);
		LEG = maxSpeed * 2 / startSpeed;
	}
	/*4 seedMove(t) */
	public float move(long aDeltaT){
		// Returns the total distance, not the step. With the computeAcc example (startSpeed 3, acc
		// about -0.045), a flyTime of 20 gives 60 - 9 = 51.
		flyTime+=aDeltaT;
		if(flyTime<LEG){
			return velocity.x/16.666666f*flyTime+acc*0.5f*flyTime*flyTime;
		}else{
			// At flyTime == LEG the curve already equals maxSpeed, so switching to this constant
			// leaves no jump.
			return maxSpeed;
		}
	}
	public float getSway() {
		return sway;
	}
	public float getDrift() {
		return drift;
	}
	public float getEndX(){
		return position.x+maxSpeed;
	}
	public float getEndY(){
		// Follows the velocity's slope over the capped x travel. Velocity (50, 10) and maxSpeed
		// 100 put the end 20 above position.y.
		return position.y+maxSpeed*getVelocity().y/getVelocity().x;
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
	public void drawOffset(GL10 gl,float dx,float dy,float dz,float alphaFactor) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// rotate about the (dx, dy) offset point
		transformMatrix.setIdentity();
		// The model matrix is T(position - d) * R * T(d), so the local point (-dx, -dy) stays
		// fixed at position - (dx, dy) while the quad turns about it.
		transformMatrix.setTranslation(position.x-dx, position.y-dy, position.z);
		modelMatrix.set(transformMatrix);
		rotationMatrix.setIdentity();
		rotationMatrix.rotZ(rotation.z);
		modelMatrix.mul(rotationMatrix);
		transformMatrix.setIdentity();
		transformMatrix.setTranslation(dx, dy, 0);
		modelMatrix.mul(transformMatrix);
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
}
