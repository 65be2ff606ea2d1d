package com.torvizo.wkremote.client.video;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Puts the loaded poster, blurred, behind the details header.
 */
final class ImageLoadListener implements ImageLoadingListener {
    final VideoDetailsTabAct activity;

    ImageLoadListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The view may be gone when loading ends. Math.max keeps both sides at least 1, as a
        // scaled size of 0 is not allowed. For example, 640x360 becomes 40x22, and a 10-pixel side
        // becomes 1.
        if (activity.blurBackground != null && loadedImage != null) {
            // Shrunk to a sixteenth and stretched back by the view, the poster shows blurred.
            activity.blurBackground.setImageBitmap(Bitmap.createScaledBitmap(loadedImage,
                    Math.max(1, loadedImage.getWidth() / 16), Math.max(1, loadedImage.getHeight() / 16), true));
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
