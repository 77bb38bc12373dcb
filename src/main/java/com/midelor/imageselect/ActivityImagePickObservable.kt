package com.midelor.imageselect

/** An activity that lets the user pick an image and tells the observer set last. */
interface ActivityImagePickObservable {
    fun setObserver(observer: ActivityImagePickObserver)
}
