/*
 * Mirrors download progress onto UpdateProgressDialog's label and bar, and closes the dialog when
 * the download ends.
 */
package com.torvizo.wkremote.client.changxian;

import com.umeng.update.DownloadProgressListener;

final class DialogProgressListener implements DownloadProgressListener {

    final UpdateProgressDialog dialog;

    DialogProgressListener(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgress(int progress) {
        // The views are set in the dialog's onCreate, which runs during show(), so progress must
        // not arrive earlier; 42 gives "42%".
        dialog.versionNumView.setText(progress + "%");
        dialog.progressBar.setProgress(progress);
    }

    @Override
    public final void onDownloadEnd(String s) {
        dialog.dismiss();
    }
}
