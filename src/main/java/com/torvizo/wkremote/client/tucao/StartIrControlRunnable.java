/*
 * Opens IRControlActivity from the WuKongWebView screen with an explicit intent that carries no
 * extras, and does not finish the current screen.
 */
package com.torvizo.wkremote.client.tucao;

import android.content.Intent;

import com.torvizo.wkremote.client.activity.IRControlActivity;

final class StartIrControlRunnable implements Runnable {

    final WuKongWebView activity;

    StartIrControlRunnable(
            final WuKongWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Intent intent = new Intent(
                activity,
                IRControlActivity.class
        );
        activity.startActivity(intent);
    }
}
