/*
 * Deprecated empty subclass of AndroidProcesses; constructing it throws through super.
 */
package com.soltalor.launcher.processes;

@Deprecated
public class ProcessManager extends AndroidProcesses {}
