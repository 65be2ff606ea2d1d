/*
 * Controls a box found by a one-second TCP connect on the P_TCL port. connect() records the box's
 * host and starts a single-thread executor. dispatchKey() queues each key on that executor as a
 * KeyEventTask, so keys are handled one after another, and disconnect() stops it. Cursor moves,
 * clicks and pressKey bypass the executor and go to the UdpClient singleton or sendKey directly.
 * connect() must succeed before any key is queued, because dispatchKey drops keys while the
 * executor is null or shut down.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCL TV: found by its command port (P_TCL). Keys run one at a time on an executor through client,
 * which sends them to the helper over UDP.
 */
public class TclControlImpl extends ControlBase {

    /**
     * Null until connect() succeeds; once shutdownNow() has run, it rejects work until a later
     * connect() replaces it.
     */
    private ExecutorService executor;
    /**
     * Empty until a successful connect(), so before then isBoundToAnotherBox reports true for any
     * device that has an address.
     */
    private String host = "";
    final DefaultControlImpl client = new DefaultControlImpl();

    @Override
    public String getName() {
        return "TclControlImpl";
    }

    @Override
    public boolean connect() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        if (UdpKeyControl.isPortOpen(deviceInfo, DeviceType.P_TCL.port)) {
            host = deviceInfo.address.getHostAddress();
            executor = Executors.newSingleThreadExecutor();
            return true;
        }
        return false;
    }

    @Override
    public void disconnect() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a running key task and discards the queued ones; later
            // dispatchKey calls are dropped by the check there.
            executor.shutdownNow();
        }
    }

    @Override
    protected boolean supportsKey(int code) {
        // Returning true for every code means no key is ever treated as unsupported by this
        // control.
        return true;
    }

    @Override
    public void dispatchKey(int code) {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new KeyEventTask(this, code));
        }
    }

    @Override
    public void moveCursor(float dx, float dy, int acceleration, int speedMode) {
        UdpClient.getInstance().sendMouseMove(dx, dy, acceleration);
    }

    @Override
    public void clickButton(ControlBase.MouseButton button) {
        UdpClient.getInstance().sendStop();
    }

    @Override
    public void pressKey(int keyCode, int button) {
        sendKey(keyCode);
    }

    @Override
    public boolean isBoundToAnotherBox(DeviceInfo info) {
        // True when the device's address differs from the host saved at connect(); a null device
        // or address counts as not bound elsewhere.
        return info != null && info.address != null && !this.host.equals(info.address.getHostAddress());
    }
}
