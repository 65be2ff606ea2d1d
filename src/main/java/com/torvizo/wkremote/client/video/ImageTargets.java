/*
 * Holds the image loader target types; ViewImageTarget adds nothing to the ImageViewAware it
 * extends.
 */
package com.torvizo.wkremote.client.video;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Image loader targets for the video posters.
 */
final class ImageTargets {

    static final class ViewImageTarget extends ImageViewAware {
        ViewImageTarget(ImageView imageView) {
            super(imageView);
        }
    }
}
