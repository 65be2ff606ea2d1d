package com.torvizo.wkremote.client.control.changhong;

import android.view.KeyEvent;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceType;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to a ChangHong TV on its port (7766). Keys are written as their names, without framing.
 */
public final class TvSocketClient {

    /**
     * Set before the connect is tried, so after a failure it names the failed host, not the
     * connected one.
     */
    public String host = "";
    public Socket socket = null;
    public PrintWriter writer = null;

    public final boolean connectDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.address == null) {
            return false;
        }
        return connectHost(deviceInfo.address.getHostAddress());
    }

    /**
     * Connects with a one-second timeout; on failure the previous socket is kept.
     */
    public final boolean connectHost(String host) {
        this.host = host;
        Socket s = new Socket();
        try {
            // A name that cannot be resolved fails at connect with an IOException and returns
            // false.
            s.connect(new InetSocketAddress(host, DeviceType.P_CHANGHONG.port), 1000);
            // PrintWriter on a raw stream does not autoflush, so writers must flush after each key
            // name.
            writer = new PrintWriter(s.getOutputStream());
            // Stored only after both steps succeed, so a failure leaves socket and writer
            // unchanged.
            socket = s;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The remote's keys by Android's name without the "KEYCODE_" prefix, e.g. "DPAD_UP"; "" for
     * other keys, which then go to the helper over UDP.
     */
    public static String keyCodeToName(int keyCode) {
        // Any key not listed below keeps "", e.g. KEYCODE_ENTER, while KEYCODE_DPAD_UP gives
        // "DPAD_UP".
        String keyName = "";
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                keyName = "HOME";
                break;
            case KeyEvent.KEYCODE_BACK:
                keyName = "BACK";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyName = "MENU";
                break;
            case KeyEvent.KEYCODE_POWER:
                keyName = "POWER";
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
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyName = "DPAD_CENTER";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyName = "VOLUME_UP";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyName = "VOLUME_DOWN";
                break;
        }
        return keyName;
    }
}
