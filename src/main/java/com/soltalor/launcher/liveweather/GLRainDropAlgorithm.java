/*
 * Moves one rain drop with a constant velocity plus a constant drift acceleration, respawns it
 * once it falls below -areaHeight/2, and turns its heading into a tilted model matrix. A caller
 * creates it with create(), sets the mode and pivot, and calls advance() or advanceWithBounce()
 * with times on create()'s scale. It then reads getTransformBuffer() and getOpacity(). Wind input
 * adds to windPressure, which is used when the drop respawns: init() takes it for horizontal
 * velocity, then multiplies it by 0.2. The mode picks the depth, speed and opacity ranges for each
 * respawn.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.Matrix4f;
import com.dutils.math.Vector3;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Simulates the motion of a single rain drop and builds its transform.
 */

public class GLRainDropAlgorithm {

	/** CONSTRUCTOR */
	private GLRainDropAlgorithm(float spreadWidth, float areaHeight,
			double startTime, boolean fill) {
		this.spreadWidth = spreadWidth;
		this.areaHeight = areaHeight;
		// Field initializers run first, so this first init() always uses the mode 0 ranges.
		// setMode() only affects later respawns.
		init(startTime, fill, fill,false);
	}

	/** METHODS */
	public static GLRainDropAlgorithm create(float spreadWidth, float areaHeight, boolean fill) {
		// Times are nanoTime converted to seconds and doubled, in double so that a large uptime
		// keeps frame-sized steps. Times passed to advance() must use the same scale.
		return new GLRainDropAlgorithm(spreadWidth,areaHeight,System.nanoTime()*2.0/1e9,fill);
	}

	private void resetAt(double time) {
		random.setSeed(System.nanoTime());
		position.x = (nextRandom() - 0.5f) * spreadWidth;
		position.y = areaHeight * 0.5f;
		resetDamping();
		randomizeDepth(0.5f, 0.3f, 0.1f, -0.2f, -0.3f, -0.4f);
		velocity.set(ZERO);
		randomizeLaunchSpeed();
		// velocity.x is 0 here, so the drop starts pointing straight down.
		direction.set(velocity);
		wind.set(0.0f, -10f, 0.0f);
		drift.set(wind.x/scaleFactor, wind.y/scaleFactor, wind.z/scaleFactor);
		randomizeOpacity();
		this.startTime = time;
		lastElapsed = 0;
		// Clearing windPressure here means input collected before a bounce respawn does not reach
		// the new drop.
		windPressure = 0f;
		gustStart=0f;
	}
	public void advanceWithBounce(double time){
		if (position.y < -(areaHeight / 2f))
			resetAt(time);
		float delta_t=(float)(time-startTime);
		// tdelta equals (delta_t² - lastElapsed²) / 2, so the drift term adds up to drift·t²/2
		// however time is split into frames. For example, lastElapsed 1 and delta_t 1.5 give
		// 0.625.
		float tdelta=0.5f*(2*lastElapsed*(delta_t-lastElapsed)+(delta_t-lastElapsed)*(delta_t-lastElapsed));
		delta.x = velocity.x * (delta_t-lastElapsed)
				+ drift.x * tdelta;
		delta.y = velocity.y * (delta_t-lastElapsed)
				+ drift.y * tdelta;
		delta.z = velocity.z * (delta_t-lastElapsed)
				+ drift.z * tdelta;

		position.add(delta); // x,y,z affected by drift
		delta.x = drift.x * (delta_t-lastElapsed);
		// pull the direction back toward vertical when there is no horizontal drift
		if(Math.abs(drift.x)<0.01f&&Math.abs(direction.x)>0.01f){
			// The step is at most 3 and stops at zero; it does not scale with the frame interval.
			delta.x = direction.x>=0.01f?-Math.min(3f,direction.x):Math.min(3f,-direction.x);
		}
		delta.y = drift.y * (delta_t-lastElapsed);
		delta.z = drift.z * (delta_t-lastElapsed);
		direction.add(delta);

		lastElapsed = (float)(time - startTime);
	}
	public void advance(double time) {
		if (position.y < -(areaHeight / 2f)) {
			// Respawns exactly at y = areaHeight/2, with fall speed and the stronger downward
			// wind.
			init(time,false,false,true);
		}
		float delta_t=(float)(time-startTime);
		float tdelta=0.5f*(2*lastElapsed*(delta_t-lastElapsed)+(delta_t-lastElapsed)*(delta_t-lastElapsed));
		delta.x = velocity.x * (delta_t-lastElapsed)
				+ drift.x * tdelta;
		delta.y = velocity.y * (delta_t-lastElapsed)
				+ drift.y * tdelta;
		delta.z = velocity.z * (delta_t-lastElapsed)
				+ drift.z * tdelta;

		position.add(delta); // x,y,z affected by drift
		delta.x = drift.x * (delta_t-lastElapsed);
		delta.y = drift.y * (delta_t-lastElapsed);
		delta.z = drift.z * (delta_t-lastElapsed);
		direction.add(delta);

		lastElapsed = (float)(time - startTime);
	}

	

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setWindSpeed(float speed) {
		// Only a changed value is added: calls with 5, 5 and 8 raise windPressure by 13.
		if(speed!=lastInput){
			windPressure += speed;
			if (gustStart <= 0)
				gustStart = System.nanoTime() * 2.0f / 1e9f;
		}
		lastInput = speed;
		// Unlike setWindInput, this acts on the current drop at once. Speed 50 gives wind.x 40 and
		// velocity.x 30, and with scaleFactor 1, drift.x 40.
		wind.x = 0.8f * speed;
		velocity.x=0.6f * speed;
		drift.set(wind.x/scaleFactor, wind.y/scaleFactor, wind.z/scaleFactor);

	}

	public void setWindInput(float speed) {
		if(speed!=lastInput){
			windPressure += speed;
		}
		lastInput = speed;
	}

	public void setPivotHeight(float height) {
		pivot.set(0.0f, height / 2f, 0.0f);
	}

	public FloatBuffer getTransformBuffer() {
		// Takes the acos of the normalised dot product with DOWN. Direction (1, -1) gives pi/4,
		// which is negated because x >= 0.
		float angle = angleBetween(DOWN, direction);
		if (direction.x >= 0.0f)
			angle = -angle;
		transform.setIdentity();
		pivotMatrix.setIdentity();
		rotationMatrix.setIdentity();
		transform.setTranslation(position.x, position.y, position.z);
		rotationMatrix.rotate(angle, 0.0f, 0.0f, 1.0f);
		transform.mul(rotationMatrix);
		pivotMatrix.setTranslation(-pivot.x, -pivot.y, -pivot.z);
		// T(position) * R * T(-pivot) puts the local point at pivot onto position and turns the
		// quad about it. setPivotHeight(40) makes that point (0, 20).
		transform.mul(pivotMatrix);
		return transform.asFloatBuffer();
	}

	public float getOpacity() {
		return opacity;
	}

	public int randomSide() {
		return random.nextInt(2);
	}
	public void resetWind(){
		resetDamping();
		windPressure=0f;
		// With lastInput back at 0, the next nonzero wind value counts as a change.
		lastInput=0f;
	}
	private void init(double startTime, boolean born, boolean decay ,boolean bottom) {
		// random is static, so all drops share one generator, and each init and resetAt reseeds it
		// from System.nanoTime().
		random.setSeed(System.nanoTime());
		position.x = (nextRandom() - 0.5f) * spreadWidth;
		if (born) {
			// A born drop gets y in [0.5, 1.5) × areaHeight.
			position.y = (nextRandom() + 0.5f) * areaHeight;
			resetDamping();
		} else
			position.y = bottom ? (areaHeight * 0.5f) : (nextRandom() + 0.5f) * areaHeight * 1.2f;
		randomizeDepth(0.5f, 0.3f, 0.1f, -0.2f, -0.3f, -0.4f);
		// Horizontal velocity uses windPressure before updateWind() scales it, capped at ±150, so
		// a pressure of 400 gives velocity.x 150.
		float pressure = Math.abs(windPressure) > 150f ? windPressure / Math.abs(windPressure) * 150f : windPressure;
		velocity.set(pressure, 0.0f, 0.0f);
		 if(decay){
			 randomizeLaunchSpeed();
			 wind.set(0.0f,-10f, 0.0f);
		 }else{
			 randomizeFallSpeed();
			 wind.set(0.0f, -500f, 0.0f);
		 }
		direction.set(velocity);
		updateWind(decay);
		drift.set(wind.x/scaleFactor, wind.y/scaleFactor, wind.z/scaleFactor);
		randomizeOpacity();
		this.startTime = startTime;
		lastElapsed = 0;
	}
	private float nextRandom() {
		return random.nextFloat();
	}

	private float angleBetween(Vector3 a, Vector3 b) {
		return (float) Math.acos(a.dot(b)
				/ (Vector3.distance(a, ZERO) * Vector3
						.distance(b, ZERO)));
	}

	private void randomizeDepth(float zLayer1Max, float zLayer1Min,
			float zLayer2Max, float zLayer2Min, float zLayer3Max,
			float zLayer3Min) {
		switch (mode) {
		case 0:
			// With areaHeight 100, mode 0 puts z in [-48, -36), mode 1 in [-24, 12) and any other
			// mode in [36, 60).
			position.z = (((zLayer3Max - zLayer3Min) * nextRandom()) + zLayer3Min)
					* (areaHeight*1.2f);
			break;
		case 1:
			position.z = (((zLayer2Max - zLayer2Min) * nextRandom()) + zLayer2Min)
					* (areaHeight*1.2f);
			break;
		default:
			position.z = (((zLayer1Max - zLayer1Min) * nextRandom()) + zLayer1Min)
					* (areaHeight*1.2f);
			break;
		}
	}

	private void randomizeFallSpeed() {
		switch (mode) {
		case 0:
			velocity.y = -((nextRandom() * 0.3f) + 0.3f) * areaHeight;
			break;
		case 1:
			// Only mode 1 reads the damping. It adds a faster fall that shrinks with each respawn.
			velocity.y = -((nextRandom() * 0.3f) + 0.4f) * areaHeight
					- dampedWind(areaHeight*0.5f, 0.2f);
			break;
		default:
			velocity.y = -((nextRandom() * 0.2f) + 0.6f) * areaHeight;
			break;
		}
	}

	private void randomizeLaunchSpeed() {
		switch (mode) {
		case 0:
			velocity.y = -((nextRandom() * 0.1f) + 0.2f) * areaHeight;
			break;
		case 1:
			velocity.y = -((nextRandom() * 0.20f) + (0.2f)) * areaHeight;
			break;
		default:
			velocity.y = -((nextRandom() * 0.11f) + (0.25f)) * areaHeight;
			break;
		}
	}

	private void randomizeOpacity() {
		switch (mode) {
		case 0:
			opacity = 0.4f + (nextRandom() * 0.1f);
			break;
		case 1:
			opacity = 0.5f + (nextRandom() * 0.15f);
			break;
		default:
			opacity = 0.6f + (nextRandom() * 0.2f);
			break;
		}
	}
	private float scaleWind(float windforce) {
		return windforce * 0.2f;
	}
	private void updateWind(boolean decay){
		// Each respawn multiplies the pressure by 0.2 and snaps values under 0.01 to 0. A pressure
		// of 400 becomes 80, so wind.x is 80 with decay or 70 without.
		windPressure = Math.abs(windPressure)<0.01f?0f:scaleWind(windPressure);
		float presurelimit = Math.abs(windPressure)>300f?windPressure/Math.abs(windPressure)*300f:windPressure;
		if(decay){
			wind.x = presurelimit;
		}else {
			wind.x = presurelimit+(-10f);
		}
	}
	private float dampedWind(float windforce, float zeta_over_omega) {
		if (decaying) {
			// With the 0.2 passed from randomizeFallSpeed, decayFactor shrinks by about 0.82 per
			// call. It falls under 0.01 on the 24th call, which returns 0 and stops damping until
			// resetDamping().
			decayFactor *= Math.exp(-zeta_over_omega);
			if (decayFactor < 0.01f) {
				decayFactor = 1;
				decaying = false;
				return 0;
			}
			return windforce * decayFactor;
		} else {
			return 0;
		}
	}

	private void resetDamping() {
		decaying = true;
		decayFactor = 1;
	}

	/** FIELDS */
	private static final Vector3 ZERO = Vector3.ZERO;
	private static final Random random = new Random();
	private static final Vector3 DOWN = new Vector3(0.0f, -1.0f, 0.0f);

	private Vector3 position = new Vector3();
	private Vector3 velocity = new Vector3();
	private Vector3 direction = new Vector3();
	private Vector3 drift = new Vector3();
	private Vector3 pivot = new Vector3(0.0f, 0.0f, 0.0f);
	/**
	 * Vector3.TMP is a static field, so every instance shares this scratch vector. Each step
	 * writes it before reading it.
	 */
	private Vector3 delta = Vector3.TMP;
	private Matrix4f transform = new Matrix4f();
	private Matrix4f pivotMatrix = new Matrix4f();
	private Matrix4f rotationMatrix = new Matrix4f();

	private Vector3 wind = new Vector3(0.0f, -500f, 0.0f);
	private float windPressure = 0.0f;
	private float gustStart=0f;
	private float spreadWidth;
	private float areaHeight;
	private float scaleFactor = 1.0f;
	private float opacity = 1.0f;
	private double startTime = 0.0;
	private float lastElapsed = 0.0f;
	private float lastInput = 0.0f;
	private int mode = 0;

	// for wind damping
	private boolean decaying = false;
	private float decayFactor = 1.0f;
}
