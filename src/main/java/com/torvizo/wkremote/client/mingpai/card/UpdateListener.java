/*
 * Receives the update check result for an UpdateCard and shows the card only once a package file
 * exists, either at once or after a download finishes. Any other status dismisses the card.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;

import java.io.File;

final class UpdateListener implements com.umeng.update.UpdateResultListener {
    final UpdateCard card;

    UpdateListener(UpdateCard updateCard) {
        card = updateCard;
    }

    @Override
    public final void onUpdateResult(int updateStatus, com.umeng.update.UpdateInfo response) {
        if (card.contextRef == null || card.contextRef.get() == null) return;
        Context context = card.contextRef.get();
        switch (updateStatus) {
            // 0: a new version is available
            case 0:
                card.updateInfo = response;
                // Reuses a package already on disk, so a check that repeats a finished download
                // shows the card without downloading again.
                File file = com.umeng.update.UpdateAgent.getDownloadedFile(context, card.updateInfo);
                if (file != null && file.exists()) {
                    card.show();
                } else {
                    // The download listener calls show when the file arrives, so in this branch
                    // the card appears after the download instead of now.
                    com.umeng.update.UpdateAgent.setDownloadListener(new UpdateDownloadListener(this));
                    com.umeng.update.UpdateAgent.startDownload(context, card.updateInfo);
                }
                break;
            default:
                card.dismiss();
        }
    }
}
