package com.dutils.math;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {

    /**
     * A direct FloatBuffer of count floats in native byte order, as glVertexPointer and
     * glTexCoordPointer need.
     */
    public static FloatBuffer createFloatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
