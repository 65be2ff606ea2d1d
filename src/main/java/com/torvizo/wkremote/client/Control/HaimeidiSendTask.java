/*
 * Sends one key to the box as an HTTP GET of /send on port 8899 with the decimal key code, so
 * KEYCODE_HOME (3) gives key=3. It reads only the status code, which sends the request, and errors
 * are printed and dropped.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;

import java.net.HttpURLConnection;
import java.net.URL;

final class HaimeidiSendTask implements Runnable {

    final HaimeidiControlImpl owner;
    final DeviceInfo device;
    final int keyCode;

    HaimeidiSendTask(HaimeidiControlImpl owner, DeviceInfo info, int code) {
        this.owner = owner;
        this.device = info;
        this.keyCode = code;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(String.format(
                    "http://%s:8899/send?key=%s", device.address.getHostAddress(), keyCode));
            ((HttpURLConnection) url.openConnection()).getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
