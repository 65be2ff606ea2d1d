package com.torvizo.wkremote.client;

import android.content.Intent;
import android.net.Uri;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The buttons of the warning shown when this copy is not the official app: OK opens the official
 * download page, cancel goes on with this copy.
 */
final class LegalCheckListener implements ConfirmDialog.ConfirmListener {
    final MainActivity2 activity;

    LegalCheckListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk() {
        // Opens the page in whatever app handles http links.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://static1.vendor.example/downloadpage/index.html")));
    }

    /**
     * The app goes on as before.
     */
    @Override
    public final void onCancel() {
    }
}
