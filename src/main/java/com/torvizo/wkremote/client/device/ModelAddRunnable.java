/*
 * Posted by ModelResolver to the main handler; it merges the renamed type-2 copy, which replaces
 * the type-3 ADB entry.
 */
package com.torvizo.wkremote.client.device;

final class ModelAddRunnable implements Runnable {
    final DeviceManager.ModelResolver resolver;

    ModelAddRunnable(DeviceManager.ModelResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public final void run() {
        DeviceManager.getInstance().addOrUpdateDevice(resolver.device);
    }
}
