/*
 * Holds a palette's colour array, an optional label and a selected index, and carries the index
 * and the colours through a Parcel as a pair of strings.
 */
package com.example.ramdomwallpapertest.utils;

import android.os.Parcel;
import android.os.Parcelable;

import geometry.RandomUtils;

public class Paleta implements Parcelable {
    /**
     * Shared palette with a zero-length colour array; the no-argument constructor instead leaves
     * colors null.
     */
    public static Paleta EMPTY = new Paleta(new int[0]);

    private String label;
    private int[] colors;

    private int selectedIndex = -1;
    public static final Parcelable.Creator<Paleta> CREATOR
            = new Creator<Paleta>() {
        public Paleta createFromParcel(Parcel in) {
            return new Paleta(in);
        }

        public Paleta[] newArray(int size) {
            return new Paleta[size];
        }
    };

    public Paleta() {
    }

    protected Paleta(Parcel in) {
        // The array length must be 2 to match what writeToParcel wrote, and the fields are read in
        // that order: the index as decimal text, then the colours decoded by RandomUtils.
        String[] arr = new String[2];
        in.readStringArray(arr);
        selectedIndex = Integer.valueOf(arr[0]);
        colors = RandomUtils.stringToIntArray(arr[1]);

    }

    public Paleta(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{selectedIndex + "", RandomUtils.intArrayToString(colors)});
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
