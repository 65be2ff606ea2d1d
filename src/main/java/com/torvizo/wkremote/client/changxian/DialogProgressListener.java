package com.torvizo.wkremote.client.changxian;

import com.umeng.update.b_2;

final class DialogProgressListener implements b_2 {

    final UpdateProgressDialog dialog;

    DialogProgressListener(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(int progress) {
        // Progress is shown as given, for example 42 appears as "42%".
        dialog.versionNumView.setText(progress + "%");
        dialog.progressBar.setProgress(progress);
    }

    @Override
    public final void a(String s) {
        dialog.dismiss();
    }
}
