/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.soltalor.launcher.realweather;

public class StringConstants {
}
