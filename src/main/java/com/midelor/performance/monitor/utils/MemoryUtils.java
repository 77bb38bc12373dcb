/*
 * Non-instantiable static holder keeping one shared atomic counter, starting at zero.
 */
package com.midelor.performance.monitor.utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class MemoryUtils {
    private static final AtomicInteger counter = new AtomicInteger(0);

    private MemoryUtils() {
        // Prevent instantiation
    }

}
