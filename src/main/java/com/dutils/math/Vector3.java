package com.dutils.math;

/**
 * Mutable 3D vector of the live weather scenes. ZERO and TMP are shared instances: ZERO must not
 * be changed, and TMP is scratch that every user rewrites before reading.
 */
public class Vector3 {
    public static final Vector3 ZERO = new Vector3();
    public static final Vector3 TMP = new Vector3();

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3 set(Vector3 v) {
        return set(v.x, v.y, v.z);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 copyFrom(Vector3 v) {
        return set(v);
    }

    public Vector3 add(Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector3 scale(float s) {
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    public float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public static float distance(Vector3 a, Vector3 b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        float dz = a.z - b.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
