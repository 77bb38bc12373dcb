/*
 * A File that also carries a text label and can travel through a Parcel: writeToParcel writes the
 * absolute path and then the label, and the Parcel constructor reads them back in that same order.
 */
package com.soltalor.launcher.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ProcFile extends File implements Parcelable {

    public final String label;

    protected ProcFile(Parcel in) {
        super(in.readString());
        label = in.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(label);
    }

    /**
     * Reports the label's character count, not the size of the file on disk.
     */
    @Override public long length() {
        return label.length();
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        @Override public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
}
