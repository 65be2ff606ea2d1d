/*
 * Shows the update card when the package download ends with a file at the reported path; progress
 * reports are ignored.
 */
package com.torvizo.wkremote.client.mingpai.card;

import java.io.File;

final class UpdateDownloadListener implements com.umeng.update.DownloadProgressListener {
    final UpdateListener listener;

    UpdateDownloadListener(UpdateListener updateListener) {
        listener = updateListener;
    }

    @Override
    public final void onProgress(int i) {

    }

    @Override
    public final void onDownloadEnd(String downloadPath) {
        File file = new File(downloadPath);
        if (file.exists()) {
            listener.card.show();
        }
    }
}
