/*
 * Base state for the textured quads in this package: size, texture id, vertex and UV buffers,
 * motion vectors, and scratch matrices that each subclass's draw reuses. fillBuffers() turns width
 * and height into a centred quad in triangle-strip order. It must run after setWidth/setHeight and
 * after a subclass has created both buffers, which this class leaves null. Vector setters copy
 * into the mesh's own vectors, while getters return those vectors directly.
 */
package com.soltalor.launcher.liveweather;

import com.dutils.math.Matrix4f;
import com.dutils.math.Vector3;

import java.nio.FloatBuffer;

public class GLMesh {
	/** FIELDS */
	protected static final float[] UNIT_UVS = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
			1.0f, 1.0f, 1.0f };
	protected float width;
	protected float height;
	protected int textureId;
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;
	protected float scale = 1.0f;
	protected float alpha = 1.0f;
	protected Vector3 velocity = new Vector3();
	protected Vector3 acceleration = new Vector3();
	protected Vector3 position = new Vector3();
	protected Vector3 rotation = new Vector3();
	protected Vector3 displacement = new Vector3();
	protected Matrix4f rotationMatrix = new Matrix4f();
	protected Matrix4f transformMatrix = new Matrix4f();
	protected Matrix4f modelMatrix = new Matrix4f();

	/** METHODS */
	public void fillBuffers() {
		// Width 40 and height 20 give the corners (-20,10), (20,10), (-20,-10) and (20,-10), which
		// a 4-vertex GL_TRIANGLE_STRIP draws as two triangles.
		float hwidth = width/2;
		float hheight = height/2;
		vertexBuffer.position(0);
		vertexBuffer.put(-hwidth);
		vertexBuffer.put(hheight);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(hwidth);
		vertexBuffer.put(hheight);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(-hwidth);
		vertexBuffer.put(-hheight);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(hwidth);
		vertexBuffer.put(-hheight);
		vertexBuffer.put(0.0f);
		// put() advances the position, so it is rewound to 0 for GL to read from the first vertex.
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		// There is one UV pair per vertex in the order above, so (0,0) lands on the top-left
		// corner and (1,1) on the bottom-right.
		texCoordBuffer.put(UNIT_UVS);
		texCoordBuffer.position(0);
	}

	public float getScale() {
		return scale;
	}

	public Vector3 getVelocity() {
		return velocity;
	}

	public float getHeight() {
		return height;
	}

	
	public Vector3 getPosition() {
		return position;
	}

	
	public Vector3 getRotation() {
		return rotation;
	}

	
	public Vector3 getAcceleration() {
		return acceleration;
	}

	
	public float getWidth() {
		return width;
	}

	
	public void setScale(float value) {
		this.scale = value;
	}

	
	public void setVelocity(Vector3 value) {
		this.velocity.set(value);
	}

	
	public void setHeight(float value) {
		this.height = value;
	}

	
	public void setPosition(Vector3 value) {
		this.position.set(value);
	}

	
	public void setRotation(Vector3 value) {
		this.rotation.set(value);
	}

	
	public void setAcceleration(Vector3 value) {
		this.acceleration.set(value);
	}

	
	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}

	
	public void moveBy(float dx, float dy, float dz) {
		// Reuses the displacement field as the offset, so no vector is created per call.
		this.displacement.set(dx, dy, dz);
		this.position.add(this.displacement);
	}

	
	public void setWidth(float value) {
		this.width = value;
	}
}
