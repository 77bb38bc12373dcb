/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.soltalor.launcher.H5game;

public abstract class H5GameBase {

}
