/*
 * Declares an empty abstract class; it adds no state or behavior.
 */
package com.soltalor.launcher.graphics;

public abstract class GraphicsPlaceholderB {
}
