/*
 * Empty abstract base type that declares no fields, methods or behavior.
 */
package com.soltalor.launcher.gesture;

public abstract class GestureSupport
{
}
