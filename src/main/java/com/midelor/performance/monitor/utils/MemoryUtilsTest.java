/*
 * Empty class in the utils package, declaring no members.
 */
package com.midelor.performance.monitor.utils;

public class MemoryUtilsTest {
}
