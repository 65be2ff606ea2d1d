/*
 * Sends key presses to a box as SOAP KeyEvent requests over a TCP socket on port 4004, and falls
 * back to the shared UdpClient for keys it has no name for and for pointer input. connect reads
 * the current device from UdpClient and requires ControlManager's model check to pass. It then
 * records the host and opens the socket, creating the executor only after that succeeds.
 * dispatchKey queues a BaiduKeyTask on the executor, which writes a down and an up event under
 * socketLock and reopens the socket when the second write fails. socket and socketLock are
 * package-visible so the task can share them, and disconnect closes the socket and stops the
 * executor.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaiduControl extends ControlBase {

    /**
     * Set by connect as soon as the current device yields a non-empty host, before the socket is
     * opened, so it keeps that value even when opening fails.
     */
    private String hostAddress = "";
    /**
     * Created only after openSocket succeeds in connect; while it is null, dispatchKey drops every
     * key.
     */
    private ExecutorService executor;
    /**
     * Guarded by socketLock; openSocket replaces it with a new Socket, and disconnect sets it to
     * null only after close succeeds.
     */
    Socket socket = null;
    final Object socketLock = new Object();

    /**
     * Inserts the key name and action into a fixed SOAP envelope; for example ("BACK", "down")
     * yields a KeyEvent body with keyCode BACK and keyAction down.
     */
    static String buildKeyEventXml(String keyName, String keyAction) {
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n   <s:Body>\n      <u:KeyEvent xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n         <keyCode>%s</keyCode>\n         <keyAction>%s</keyAction>\n      </u:KeyEvent>\n   </s:Body>\n</s:Envelope>\n",
                keyName, keyAction);
    }

    /**
     * Maps the ten handled Android key codes to the names the box expects, for example
     * KEYCODE_MENU to SETTINGS; any other code yields the empty string, which supportsKey and
     * BaiduKeyTask treat as having no name.
     */
    static String keyCodeToName(int keyCode) {
        String keyName = "";
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                keyName = "WASU_HOME";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyName = "DPAD_UP";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyName = "DPAD_DOWN";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyName = "DPAD_LEFT";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyName = "DPAD_RIGHT";
                break;
            case KeyEvent.KEYCODE_BACK:
                keyName = "BACK";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyName = "SETTINGS";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyName = "VOLUME_UP";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyName = "VOLUME_DOWN";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyName = "DPAD_CENTER";
                break;
        }
        return keyName;
    }

    /**
     * Reports a different box only when a device with an address is given and its host differs
     * from hostAddress; a null device or a null address returns false.
     */
    @Override
    public final boolean isBoundToAnotherBox(DeviceInfo device) {
        if (device == null || device.address == null || hostAddress.equals(device.address.getHostAddress())) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean connect() {
        UdpClient.getInstance();
        final DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        // serverInfo is required because its product and model strings feed the model check below.
        if (currentDevice == null || currentDevice.address == null || currentDevice.serverInfo == null) {
            return false;
        }

        // Matches product and model, lowercased and joined, against the Baidu model check; only
        // matching devices are connected.
        String hintStr = new StringBuilder().append(currentDevice.serverInfo.product.toLowerCase()).append(currentDevice.serverInfo.model.toLowerCase()).toString();
        if (!ControlManager.isBaiduModel(hintStr)) {
            return false;
        }

        String host = currentDevice.address.getHostAddress();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        hostAddress = host;
        // A failed open returns false here without creating an executor.
        boolean result = openSocket();
        if (result) {
            executor = Executors.newCachedThreadPool();
        }
        return result;
    }

    @Override
    public final void disconnect() {
        // Closing under socketLock waits for any key task that is in the middle of a write; if
        // close throws, the field keeps its old reference.
        synchronized (socketLock) {
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // shutdownNow interrupts running tasks and discards queued ones, so keys still waiting are
        // not sent.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    public final void dispatchKey(int keyCode) {
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        // Keys are dropped when there is no current device, when connect never created the
        // executor, or when disconnect has cleared the socket.
        if (currentDevice == null || currentDevice.address == null || executor == null || socket == null) {
            return;
        }
        if (!executor.isShutdown()) {
            executor.execute(new BaiduKeyTask(this, keyCode));
        }
    }

    @Override
    public final String getName() {
        return "BaiduControlImpl";
    }

    @Override
    public final void moveCursor(float x, float y, int flag, int device) {
        UdpClient.getInstance().sendMouseMove(x, y, flag);
    }

    /**
     * Every mouse button leads to the same UdpClient sendStop call.
     */
    @Override
    public final void clickButton(MouseButton mouseButton) {
        UdpClient.getInstance().sendStop();
    }

    /**
     * sendKey in ControlBase routes the code by supportsKey, and a queued task sends both a down
     * and an up event for this single call.
     */
    @Override
    public final void pressKey(int keyCode, int action) {
        sendKey(keyCode);
    }

    /**
     * A key is supported exactly when keyCodeToName returns a non-empty name; all other codes
     * reach UdpClient through sendKey.
     */
    @Override
    protected final boolean supportsKey(int keyCode) {
        String keyName = keyCodeToName(keyCode);
        return !TextUtils.isEmpty(keyName);
    }

    /**
     * Replaces socket with a new one and connects to hostAddress on port 4004 with a 1000 ms
     * timeout; any IOException returns false and leaves the unconnected socket in the field. It is
     * called from connect and from BaiduKeyTask after a failed send.
     */
    final boolean openSocket() {
        synchronized (socketLock) {
            this.socket = new Socket();
            try {
                this.socket.connect(new InetSocketAddress(hostAddress, 4004), 1000);
                return this.socket.isConnected();
            } catch (IOException e) {
                return false;
            }
        }
    }

    // Writes a SOAP KeyEvent request to the open socket.
    boolean sendSoap(String command) {
        // The result is true only when the whole request was written and flushed; an IOException
        // yields false, and BaiduKeyTask reacts to that by reopening the socket.
        boolean sendSoap = false;
        try {
            // A new writer wraps the socket stream on each call and is left open, because closing
            // it would close the socket too.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
            writer.write("POST /AVTransport HTTP/1.1\r\n");
            writer.write("SOAPACTION: urn:schemas-upnp-org:service:AVTransport:1#KeyEvent\r\n");
            writer.write("Content-type: text/xml;charset=\"utf-8\"\r\n");
            writer.write("Connection: Keep-Alive\r\n");
            // For the ASCII envelopes built by buildKeyEventXml, the character count equals the
            // byte count.
            writer.write("Content-Length: " + command.length() + "\r\n");
            // The blank line ends the HTTP headers; the SOAP body follows it.
            writer.write("\r\n");
            writer.write(command);
            writer.flush();
            sendSoap = true;
        } catch (IOException e) {
        }
        return sendSoap;
    }
}
