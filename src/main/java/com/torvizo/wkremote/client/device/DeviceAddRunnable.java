/*
 * Posted to the manager's main handler by ProbeThread, so a confirmed device is merged into the
 * list on that handler's thread.
 */
package com.torvizo.wkremote.client.device;

final class DeviceAddRunnable implements Runnable {
    final DeviceManager.ProbeThread thread;

    DeviceAddRunnable(DeviceManager.ProbeThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        DeviceManager.getInstance().addOrUpdateDevice(this.thread.device);
    }
}
