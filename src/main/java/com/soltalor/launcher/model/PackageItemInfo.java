package com.soltalor.launcher.model;

import android.content.ComponentName;

import com.midelor.ItemInfo;

/** A package as the widget list shows it: the header of the widgets it offers. */
public class PackageItemInfo extends ItemInfo {
    public final String packageName;
    public ComponentName componentName;
    /** The letter the package sorts under. */
    public String titleSectionName = "";

    public PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }
}
