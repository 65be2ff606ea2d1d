/*
 * Posted 5000 ms after a manual lookup starts; it hides the spinner and shows the find button
 * again so the user can retry.
 */
package com.torvizo.wkremote.client.device;

import android.view.View;

final class HideProgressRunnable implements Runnable {
    final InputIpDialog dialog;

    HideProgressRunnable(InputIpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.progressBar.setVisibility(View.INVISIBLE);
        dialog.findButton.setVisibility(View.VISIBLE);
    }
}
