/*
 * Empty abstract class with no members; it can only be extended.
 */
package com.soltalor.launcher.processes.models;

public abstract class ProcessStateBase {}
