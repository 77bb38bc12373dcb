/*
 * Declares an abstract class that has no members of its own.
 */
package com.soltalor.launcher.folder;

public abstract class FolderColorScheme {}
