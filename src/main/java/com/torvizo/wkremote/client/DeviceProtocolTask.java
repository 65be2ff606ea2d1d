package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Picks the key protocol for the current TV, 500 ms after it was chosen.
 */
final class DeviceProtocolTask implements Runnable {
    final MainActivity2 activity;

    DeviceProtocolTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Read when the task runs, not when it is posted, so a TV chosen within the 500 ms wins.
        DeviceInfo device = UdpClient.getCurrentDevice();
        if (device != null) {
            ControlManager.getInstance().detectProtocol(activity, device);
        }
    }
}
