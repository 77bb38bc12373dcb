/*
 * Declares an empty abstract base class that has no fields or methods.
 */
package com.soltalor.launcher.util;

public abstract class AbstractBaseThree {
}
