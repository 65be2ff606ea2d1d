/*
 * Handles the two buttons of a confirm dialog for the main screen. OK starts MiInstallerActivity
 * from that activity, and cancel does nothing more.
 */
package com.torvizo.wkremote.client;

import android.content.Intent;

import com.torvizo.wkremote.client.Adb.MiInstallerActivity;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The automatic install failed: OK opens the manual installer.
 */
final class InstallerCallback implements ConfirmDialog.ConfirmListener {
    final MainActivity2 activity;

    InstallerCallback(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk() {
        activity.startActivity(new Intent(activity, MiInstallerActivity.class));
    }

    /**
     * Cancel needs no work, so the user stays on the main screen.
     */
    @Override
    public final void onCancel() {
    }
}
