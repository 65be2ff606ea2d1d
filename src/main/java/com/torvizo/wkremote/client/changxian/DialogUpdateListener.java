package com.torvizo.wkremote.client.changxian;

import com.umeng.update.c;
import com.umeng.update.k;
import com.umeng.update.o;
import com.torvizo.channel.ChannelUtil;

import java.io.File;

/**
 * Result of the dialog's update check: installs an existing file and closes the dialog, or starts
 * a download that reports through progressListener.
 */
final class DialogUpdateListener implements k {

    final UpdateProgressDialog dialog;

    DialogUpdateListener(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(int updateStatus, o updateInfo) {
        if (dialog.getContext() == null) {
            return;
        }
        if (updateStatus == 0) {
            File file = c.b(dialog.getContext(), updateInfo);
            if (file != null && file.exists()) {
                c.a(dialog.getContext(), file);
                dialog.dismiss();
            } else {
                // The listener is registered before the download starts so that no early progress
                // is missed.
                c.a(dialog.progressListener);
                c.c(dialog.getContext(), updateInfo);
            }
        } else {
            c.a(ChannelUtil.getChannel(dialog.getContext()));
        }
    }
}
