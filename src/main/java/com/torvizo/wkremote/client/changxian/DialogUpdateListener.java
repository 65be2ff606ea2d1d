/*
 * Handles the check started by UpdateProgressDialog.show. Status 0 installs a file that is already
 * downloaded or starts the download with the dialog's progress listener attached. Any other status
 * restores the app's own channel and closes the dialog.
 */
package com.torvizo.wkremote.client.changxian;

import com.umeng.update.UpdateAgent;
import com.umeng.update.UpdateResultListener;
import com.umeng.update.UpdateInfo;
import com.torvizo.channel.ChannelUtil;

import java.io.File;

final class DialogUpdateListener implements UpdateResultListener {

    final UpdateProgressDialog dialog;

    DialogUpdateListener(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onUpdateResult(int updateStatus, UpdateInfo updateInfo) {
        // Returns without action when the dialog has no context.
        if (dialog.getContext() == null) {
            return;
        }
        if (updateStatus == 0) {
            File file = UpdateAgent.getDownloadedFile(dialog.getContext(), updateInfo);
            if (file != null && file.exists()) {
                UpdateAgent.startInstall(dialog.getContext(), file);
                dialog.dismiss();
            } else {
                // Set before startDownload so the first progress calls reach the dialog.
                UpdateAgent.setDownloadListener(dialog.progressListener);
                UpdateAgent.startDownload(dialog.getContext(), updateInfo);
            }
        } else {
            // Restores the channel that UpdateStarter replaced with the stored name, as
            // UpdateCheckListener does.
            UpdateAgent.setChannel(ChannelUtil.getChannel(dialog.getContext()));
            // nothing to download: the progress would never move
            dialog.dismiss();
        }
    }
}
