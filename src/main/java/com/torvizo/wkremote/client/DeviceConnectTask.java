package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Says hello to the current TV's helper, a second after the TV was chosen; once per TV, because each
 * answer to the hello refreshes the current device again.
 */
final class DeviceConnectTask implements Runnable {
    final MainActivity2 activity;

    DeviceConnectTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceInfo device = UdpClient.getCurrentDevice();
        // An address that has already been greeted is skipped, so choosing the same TV again does
        // not repeat the hello.
        if (device != null && device.address != null && !device.address.equals(activity.greetedAddress)) {
            // Set before connect, so when the answer posts this task again it finds the address
            // equal and stops.
            activity.greetedAddress = device.address;
            UdpClient.getInstance().connect(device.address, activity);
        }
    }
}
