/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.soltalor.launcher.view;

public abstract class ViewBase {
}
