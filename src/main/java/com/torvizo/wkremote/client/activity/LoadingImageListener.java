package com.torvizo.wkremote.client.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A failed load opens the main screen at once. A completed load does nothing, so a shown image
 * stays until the timer or the skip text.
 */
final class LoadingImageListener extends SimpleImageLoadingListener {
    final LoadingScreenActivity activity;

    LoadingImageListener(LoadingScreenActivity loadingScreenActivity) {
        this.activity = loadingScreenActivity;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.openMainActivity();
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
