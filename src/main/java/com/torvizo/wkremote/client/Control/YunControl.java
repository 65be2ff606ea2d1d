/*
 * Controls a box through a RemoteSocketClient session and sends every key over that session, using
 * UdpClient only for pointer input. connect stores the trimmed host, opens the client and starts a
 * new executor running YunHeartbeatTask. It reports success only when the client has a socket and
 * waitForSession returns true. The key, command and request tasks share lock and yunClient with
 * the heartbeat, and disconnect stops the heartbeat loop, shuts down the executor and clears
 * yunClient under lock.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.socket.RemoteSocketClient;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YunControl extends ControlBase {

    private String host = "";
    /**
     * Every task holds this while it uses yunClient, and connect and disconnect hold it while they
     * replace or clear the client.
     */
    public final Object lock = new Object();
    public ExecutorService executor;
    /**
     * YunHeartbeatTask checks this in its loop condition; false ends the loop at the next check.
     */
    boolean running = true;
    public RemoteSocketClient yunClient = null;

    @Override
    public final boolean isBoundToAnotherBox(DeviceInfo deviceInfo) {
        // Returns true for a null device, a device with a null address, or any host other than the
        // connected one.
        if (deviceInfo == null || deviceInfo.address == null
                || !host.equals(deviceInfo.address.getHostAddress().trim())) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean connect() {
        UdpClient.getInstance();
        DeviceInfo deviceInfo = UdpClient.getCurrentDevice();
        synchronized (lock) {
            boolean isConnected = false;
            if (deviceInfo == null || deviceInfo.address == null) {
                isConnected = false;
            } else {
                host = deviceInfo.address.getHostAddress().trim();
                yunClient = new RemoteSocketClient();
                yunClient.connect(host);
                // The heartbeat starts before waitForSession, so pings begin even if connect later
                // returns false.
                executor = Executors.newCachedThreadPool();
                running = true;
                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new YunHeartbeatTask(this));
                }
                isConnected = yunClient.socket != null && yunClient.waitForSession();
            }
            return isConnected;
        }
    }

    @Override
    public final void disconnect() {
        if (yunClient != null) {
            yunClient.disconnect();
        }
        // running is set to true again by connect, so a later connect starts a new heartbeat.
        running = false;
        if (executor != null) {
            // shutdown refuses new tasks but still runs queued ones; any that run after yunClient
            // is cleared below send nothing.
            executor.shutdown();
        }
        synchronized (lock) {
            yunClient = null;
        }
    }

    @Override
    public final void dispatchKey(int keyCode) {
        // yunClient is not checked here; YunKeyTask skips the key itself when yunClient is null.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new YunKeyTask(this, keyCode));
        }
    }

    @Override
    public final String getName() {
        return "YunControlImpl";
    }

    @Override
    public final void moveCursor(float x, float y, int flag, int device) {
        UdpClient.getInstance().sendMouseMove(x, y, flag);
    }

    @Override
    public final void clickButton(MouseButton mouseButton) {
        UdpClient.getInstance().sendStop();
    }

    @Override
    public final void pressKey(int keyCode, int action) {
        sendKey(keyCode);
    }

    /**
     * Returns true for every code, so sendKey never falls back to UdpClient for this control.
     */
    @Override
    protected final boolean supportsKey(int i) {
        return true;
    }
}
