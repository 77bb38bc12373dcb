package com.soltalor.launcher;

import com.midelor.AppInfo;

import java.util.ArrayList;

/** The launchable apps the model loaded, as the drawer and the app pickers list them. */
public class AllAppsList {
    public final ArrayList<AppInfo> data = new ArrayList<>();
    /** The apps left out of data (hidden, or in the private folder), which their pickers list. */
    public final ArrayList<AppInfo> hidden = new ArrayList<>();

    public void add(AppInfo info) {
        data.add(info);
    }

    public void clear() {
        data.clear();
        hidden.clear();
    }

    public int size() {
        return data.size();
    }
}
