/*
 * An empty abstract class with no members, state or behavior.
 */
package com.soltalor.launcher.locker;

public abstract class LockerPlaceholderA
{
}
