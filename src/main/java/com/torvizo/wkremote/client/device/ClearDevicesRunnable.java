/*
 * Runnable that drops the manager's selected device and its whole device list, then posts
 * DevicesClearedEvent so subscribers can refresh.
 */
package com.torvizo.wkremote.client.device;

import com.torvizo.wkremote.client.event.EventBus;

final class ClearDevicesRunnable implements Runnable {
    final DeviceManager manager;

    ClearDevicesRunnable(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.currentDevice = null;
        manager.devices.clear();
        EventBus.getInstance().post(new DeviceManager.DevicesClearedEvent());
    }
}
