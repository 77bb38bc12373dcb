/*
 * Stores the launcher app state, icon cache and all-apps list given at construction; the class
 * defines no behaviour beyond holding them.
 */
package com.soltalor.launcher.model.delegate;

import com.soltalor.launcher.AllAppsList;
import com.soltalor.launcher.LauncherAppState;
import com.midelor.IconCache;

public class AppLoadDelegate {

    private final LauncherAppState appState;

    private final IconCache iconCache;

    private final AllAppsList allApps;

    public AppLoadDelegate(LauncherAppState appState, IconCache iconCache, AllAppsList allApps) {
        this.appState = appState;
        this.iconCache = iconCache;
        this.allApps = allApps;
    }
}
