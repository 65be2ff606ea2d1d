package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Xiaomi box or TV: connected when its service on P_XIAOMI's port answers isAlive; keys go to that
 * service over HTTP, one at a time and in order, so they reach a box without the helper. The mouse
 * stays on the helper's UDP.
 */
public class MiControlImpl extends UdpKeyControl {

    private ExecutorService executor;

    @Override
    public String getName() {
        return "MiControlImpl";
    }

    @Override
    public boolean connect() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && deviceInfo.address != null && isHttpOk(String.format("http://%s:%s/request?action=isAlive",
                deviceInfo.address.getHostAddress(), DeviceType.P_XIAOMI.port))) {
            host = deviceInfo.address.getHostAddress();
            // A single thread sends keys one at a time in call order.
            executor = Executors.newSingleThreadExecutor();
            return true;
        }
        return false;
    }

    @Override
    public void disconnect() {
        if (executor != null) {
            // shutdown lets queued keys finish; keys dispatched afterwards are dropped by the
            // check below.
            executor.shutdown();
        }
    }

    @Override
    protected boolean supportsKey(int code) {
        // Every key code goes over HTTP, with no filtering.
        return true;
    }

    @Override
    public void dispatchKey(final int code) {
        if (executor != null && !executor.isShutdown()) {
            // For code 19 the url ends in controller?action=keyevent&keycode=19. The isHttpOk
            // result is ignored, so a failed key is lost silently.
            final String url = String.format("http://%s:%s/controller?action=keyevent&keycode=%s",
                    host, DeviceType.P_XIAOMI.port, code);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    isHttpOk(url);
                }
            });
        }
    }
}
