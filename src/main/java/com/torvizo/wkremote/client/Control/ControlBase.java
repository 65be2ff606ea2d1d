/*
 * Defines the shared contract for device controls: each subclass connects to the current device,
 * reports whether it is bound to a different box, and handles keys and pointer input. sendKey is
 * the common entry point and uses supportsKey to choose between the subclass's dispatchKey and
 * UdpClient.sendCommand.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

public abstract class ControlBase {
    public boolean started = false;

    public abstract boolean isBoundToAnotherBox(DeviceInfo deviceInfo);

    public abstract boolean connect();

    public abstract void disconnect();

    public abstract void dispatchKey(int keyCode);

    public abstract String getName();

    public abstract void moveCursor(float x, float y, int flag, int device);

    public abstract void pressKey(int keyCode, int action);

    // Keys this control cannot handle are sent through the UDP client instead.
    public final void sendKey(int keyCode) {
        if (supportsKey(keyCode)) {
            dispatchKey(keyCode);
        } else {
            UdpClient.getInstance().sendCommand(keyCode);
        }
    }

    /**
     * Decides the routing in sendKey; a subclass that returns true for every code never uses the
     * UdpClient fallback.
     */
    protected abstract boolean supportsKey(int keyCode);

    public abstract void clickButton(MouseButton mouseButton);

    public enum MouseButton {
        LEFT_KEY,
        MIDDLE_KEY,
        RIGHT_KEY
    }
}
