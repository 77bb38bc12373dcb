/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.soltalor.launcher.backup;

public abstract class BackupUnit {}
