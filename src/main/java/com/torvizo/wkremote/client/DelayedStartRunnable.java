package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Runs 3 s after a launch that is not a push: when no TV has answered by then, the device list is
 * opened so the user can pick or find one.
 */
final class DelayedStartRunnable implements Runnable {
    final MainActivity2 activity;

    DelayedStartRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only while activity.resumed3 holds, so a screen the user has left does not open the
        // list.
        if (activity.resumed3 && UdpClient.getCurrentDevice() == null) {
            activity.openDeviceSelect();
        }
    }
}
