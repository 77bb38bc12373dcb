package com.midelor.imageselect

import android.net.Uri

/** Told of the image the user picked through an ActivityImagePickObservable. */
interface ActivityImagePickObserver {
    fun onImagePicked(uri: Uri?) {
    }
}
