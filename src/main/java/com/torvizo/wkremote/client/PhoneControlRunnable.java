/*
 * Passes the activity to RemoteControlHelper, which attaches the floating remote to that window
 * and shows it already opened to the d-pad.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.Control.RemoteControlHelper;

/**
 * Opens the floating remote over the current screen.
 */
final class PhoneControlRunnable implements Runnable {
    final MainActivity2 activity;

    PhoneControlRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RemoteControlHelper.getInstance(activity).showControl();
    }
}
