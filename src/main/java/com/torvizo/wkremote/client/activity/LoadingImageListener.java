package com.torvizo.wkremote.client.activity;

import android.graphics.Bitmap;

/**
 * The no-argument a() opens the main screen at once. a(Bitmap) does nothing, so a shown image
 * stays until the timer or the skip text.
 */
final class LoadingImageListener implements com.c.a.b.f.a_2 {
    final LoadingScreenActivity activity;

    LoadingImageListener(LoadingScreenActivity loadingScreenActivity) {
        this.activity = loadingScreenActivity;
    }

    @Override
    public final void a() {
        activity.openMainActivity();
    }

    @Override
    public final void a(Bitmap loadedImage) {
    }
}
