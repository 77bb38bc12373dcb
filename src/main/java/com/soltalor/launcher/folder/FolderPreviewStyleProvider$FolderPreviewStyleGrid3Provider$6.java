/*
 * An animator listener whose end callback is empty, so an animation reaching its end does nothing
 * here.
 */
package com.soltalor.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FolderPreviewStyleProvider$FolderPreviewStyleGrid3Provider$6 extends AnimatorListenerAdapter {
    @Override
    public void onAnimationEnd(Animator animator) {}
}
