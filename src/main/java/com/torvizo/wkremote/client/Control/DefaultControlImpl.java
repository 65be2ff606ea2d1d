/*
 * Fallback control that needs no handshake: connect always succeeds and every key is accepted.
 * Keys, cursor moves and clicks go through UdpClient, and a touch press is sent as a raw packet to
 * the selected device's command port. Because isBoundToAnotherBox always returns false,
 * ControlManager never drops this control when the device changes.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.diag.Packet;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.manager.UdpClient;

public final class DefaultControlImpl extends ControlBase {

    @Override
    public final String getName() {
        return "DefaultControlImpl";
    }

    @Override
    public final boolean connect() {
        return true;
    }

    @Override
    public final void disconnect() {
    }

    @Override
    protected final boolean supportsKey(int code) {
        return true;
    }

    @Override
    public final void dispatchKey(int code) {
        UdpClient.getInstance().sendCommand(code);
    }

    @Override
    public final void moveCursor(float dx, float dy, int acceleration, int speedMode) {
        UdpClient.getInstance().sendMouseMove(dx, dy, acceleration);
    }

    @Override
    public final void clickButton(ControlBase.MouseButton button) {
        // A click of any button sends the same stop command.
        UdpClient.getInstance().sendStop();
    }

    @Override
    public final void pressKey(int keyCode, int button) {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        // With no selected device, nothing is sent.
        if (deviceInfo != null) {
            Packet packet = Packet.create(deviceInfo.address, UdpClient.commandPort);
            // The packet carries keyCode and button as its two parameters under operation 2081.
            packet.operation = 2081;
            packet.param1 = keyCode;
            packet.param2 = button;
            client.sendPacket(packet);
        }
    }

    @Override
    public final boolean isBoundToAnotherBox(DeviceInfo info) {
        return false;
    }
}
