/*
 * Declares an empty public class with no fields or methods.
 */
package com.soltalor.launcher.util;

public class ImageViewUtil {}
