package com.midelor.imageselect;

import android.net.Uri;

import java.util.List;

/**
 * Receives what the system image picker returns. Both methods do nothing unless overridden.
 */
public interface ActivityImagePickObserver {

    /** A single pick; null when the picker was cancelled. */
    default void onImagePicked(Uri uri) {
    }

    /** A multiple pick; empty when the picker was cancelled. */
    default void onImagesPicked(List<Uri> uris) {
    }
}
