package com.torvizo.wkremote.client.mingpai.card;

import java.io.File;

/**
 * Shows the update card when the download finishes and the file exists. Progress is ignored.
 */
final class UpdateDownloadListener implements com.umeng.update.b_2 {
    final UpdateListener listener;

    UpdateDownloadListener(UpdateListener updateListener) {
        listener = updateListener;
    }

    @Override
    public final void a(int i) {

    }

    @Override
    public final void a(String downloadPath) {
        File file = new File(downloadPath);
        if (file.exists()) {
            listener.card.show();
        }
    }
}
