/*
 * Shows a new InputIpDialog through the WuKongWebView's support fragment manager under the tag
 * "InputIpDialog".
 */
package com.torvizo.wkremote.client.tucao;

import android.support.v4.app.FragmentManager;

import com.torvizo.wkremote.client.device.InputIpDialog;

final class ShowInputIpDialogRunnable implements Runnable {

    final WuKongWebView activity;

    ShowInputIpDialogRunnable(final WuKongWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final InputIpDialog dialog = new InputIpDialog();
        final FragmentManager fm = activity.getSupportFragmentManager();
        if (!dialog.isAdded() && !dialog.dismissed) {
            // Marks the dialog before showing it; the guard above only lets through an instance
            // that is neither added nor already marked.
            dialog.dismissed = true;
            dialog.show(fm, "InputIpDialog");
        }
    }
}
