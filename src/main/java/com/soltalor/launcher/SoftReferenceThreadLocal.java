/*
 * An abstract generic class holding a single raw ThreadLocal field and an empty constructor.
 */
package com.soltalor.launcher;

abstract class SoftReferenceThreadLocal<T> {
	private ThreadLocal threadLocal = new ThreadLocal();

	public SoftReferenceThreadLocal() {}
}
