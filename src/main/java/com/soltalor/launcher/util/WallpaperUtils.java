/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.soltalor.launcher.util;

public class WallpaperUtils {

}
