package com.soltalor.launcher.processes.models;

/** A running process: its name (AndroidProcesses.ProcessComparator sorts by it). */
public class AndroidProcess {
    public String name;
}
