/*
 * Non-instantiable holder for a comparator that sorts AndroidProcess objects by name, ignoring
 * case.
 */
package com.soltalor.launcher.processes;

import com.soltalor.launcher.processes.models.AndroidProcess;

import java.util.Comparator;

public class AndroidProcesses {
    /**
     * Every call throws, so subclasses such as ProcessManager cannot be constructed either.
     */
    AndroidProcesses() {
        throw new AssertionError("no instances");
    }

    public static final class ProcessComparator implements Comparator<AndroidProcess> {
        @Override
        public int compare(AndroidProcess lhs, AndroidProcess rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    }
}
