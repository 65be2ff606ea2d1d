/*
 * Shared base for controls that only probe the current device. connectPort() tries a one-second
 * TCP connect to a given port and records the host, while every key, cursor move and click goes
 * straight to the UdpClient singleton. isPortOpen and isHttpOk are package-level probes that
 * return false on any failure instead of throwing, so callers can try ports or URLs in turn.
 * supportsKey() answers false for all codes, and disconnect() has nothing to release.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Base of the brand controls whose key format is not known: connect() only checks that the current
 * device answers as that brand, and every key goes to the helper over UDP, as ControlBase does for
 * keys a control does not support.
 */
public abstract class UdpKeyControl extends ControlBase {

    /**
     * Empty until connectPort succeeds; isBoundToAnotherBox compares against it.
     */
    protected String host = "";

    /**
     * True when the device accepts a TCP connection on the port within one second.
     */
    static boolean isPortOpen(DeviceInfo deviceInfo, int port) {
        if (deviceInfo == null || deviceInfo.address == null) {
            return false;
        }
        // Created outside the try so the finally block closes it whether the connect succeeded,
        // timed out or was refused.
        Socket socket = new Socket();
        try {
            // Blocks the caller for up to 1000 ms; an unreachable host, a refused port or a
            // timeout all land in the catch and give false.
            socket.connect(new InetSocketAddress(deviceInfo.address, port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True when a GET of the url answers 200; one-second connect and read timeouts.
     */
    static boolean isHttpOk(String url) {
        try {
            // Any failure, including a malformed url, a timeout, or a url whose connection is not
            // HTTP and fails the cast, is caught below and reported as false.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            // Only status 200 counts; a redirect that is not followed or any other status returns
            // false.
            boolean result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Connects to the current device when it accepts the brand's port.
     */
    protected final boolean connectPort(int port) {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        // isPortOpen has already rejected a null device or address, so the dereference below only
        // runs when both are present.
        if (isPortOpen(deviceInfo, port)) {
            host = deviceInfo.address.getHostAddress();
            return true;
        }
        return false;
    }

    @Override
    public boolean isBoundToAnotherBox(DeviceInfo info) {
        return info != null && info.address != null && !this.host.equals(info.address.getHostAddress());
    }

    @Override
    public void disconnect() {
    }

    @Override
    protected boolean supportsKey(int code) {
        // Every code is reported as unsupported.
        return false;
    }

    @Override
    public void dispatchKey(int code) {
        // The raw key code is passed unchanged to the UdpClient singleton.
        UdpClient.getInstance().sendCommand(code);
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
}
