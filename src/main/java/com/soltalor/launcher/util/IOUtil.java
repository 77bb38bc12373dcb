/*
 * Declares a holder with no members that cannot be instantiated.
 */
package com.soltalor.launcher.util;

public class IOUtil {
   private IOUtil() {}
}
