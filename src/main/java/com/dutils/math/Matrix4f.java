package com.dutils.math;

import java.nio.FloatBuffer;

/**
 * 4x4 float matrix stored column by column, the layout glMultMatrixf reads. A new matrix is the
 * identity.
 */
public class Matrix4f {
    private final float[] m = new float[16];
    private final float[] tmp = new float[16];
    private FloatBuffer buffer;

    public Matrix4f() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Matrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /**
     * Sets the translation column and leaves the rest.
     */
    public void setTranslation(float x, float y, float z) {
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /**
     * Makes this a rotation of angle radians about the z axis.
     */
    public void rotZ(float angle) {
        setIdentity();
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        m[0] = c;
        m[1] = s;
        m[4] = -s;
        m[5] = c;
    }

    /**
     * Multiplies this by a rotation of angle radians about the axis (x, y, z), on the right.
     */
    public void rotate(float angle, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0.0f) {
            return;
        }
        x /= len;
        y /= len;
        z /= len;
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        float t = 1.0f - c;
        Matrix4f r = new Matrix4f();
        r.m[0] = t * x * x + c;
        r.m[1] = t * x * y + s * z;
        r.m[2] = t * x * z - s * y;
        r.m[4] = t * x * y - s * z;
        r.m[5] = t * y * y + c;
        r.m[6] = t * y * z + s * x;
        r.m[8] = t * x * z + s * y;
        r.m[9] = t * y * z - s * x;
        r.m[10] = t * z * z + c;
        mul(r);
    }

    /**
     * this = this × other, so other applies to a vertex first.
     */
    public void mul(Matrix4f other) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[k * 4 + row] * other.m[col * 4 + k];
                }
                tmp[col * 4 + row] = sum;
            }
        }
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /**
     * The 16 values in column order, in a direct buffer reused by each call.
     */
    public FloatBuffer asFloatBuffer() {
        if (buffer == null) {
            buffer = BufferUtils.createFloatBuffer(16);
        }
        buffer.position(0);
        buffer.put(m);
        buffer.position(0);
        return buffer;
    }
}
