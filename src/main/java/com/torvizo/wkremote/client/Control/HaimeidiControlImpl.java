/*
 * Controls a box that answers HTTP on port 8899. connect succeeds when a GET of /send with key 0
 * returns 200, then stores the host and creates a thread pool. Each key is sent as its numeric
 * Android code by HaimeidiSendTask on that pool, while cursor moves and clicks go through
 * UdpClient. isBoundToAnotherBox compares the stored host with the given device's address.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HaimeidiControlImpl extends ControlBase {

    private ExecutorService executor;
    /**
     * The address is recorded when connect succeeds. It is empty until then.
     */
    private String host = "";

    /**
     * Probes by sending key 0 and treating an HTTP 200 as reachable. No timeouts are set, so a
     * silent host can stall the background task. A null address is treated as unreachable.
     */
    public static boolean isReachable(DeviceInfo deviceInfo) {
        String url;
        if (deviceInfo != null && deviceInfo.address != null) {
            String ip = deviceInfo.address.getHostAddress();
            if (TextUtils.isEmpty(ip))
                return false;
            url = String.format("http://%s:8899/send?key=%s", ip, "0");
        } else {
            return false;
        }
        try {
            URL server = new URL(url);
            return ((HttpURLConnection) server.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getName() {
        return "HaiMeiDiControlImpl";
    }

    @Override
    public boolean connect() {
        boolean result = false;
        DeviceInfo deviceInfo = UdpClient.getInstance().getCurrentDevice();
        if (isReachable(deviceInfo)) {
            // isReachable returns true only when the device and its address are non-null, so both
            // exist at this point.
            host = deviceInfo.address.getHostAddress();
            executor = Executors.newCachedThreadPool();
            result = true;
        }
        return result;
    }

    @Override
    public void disconnect() {
    }

    @Override
    protected boolean supportsKey(int code) {
        // Every key is accepted, and the box receives the raw Android key code.
        return true;
    }

    @Override
    public void dispatchKey(int code) {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo info = client.getCurrentDevice();
        if (info != null && info.address != null && executor != null && !executor.isShutdown()) {
            // The address is read from UdpClient's current device when the key is queued.
            executor.execute(new HaimeidiSendTask(this, info, code));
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
        // Only the key code is used; button is ignored.
        sendKey(keyCode);
    }

    @Override
    public boolean isBoundToAnotherBox(DeviceInfo info) {
        return info != null && info.address != null && !this.host.equals(info.address.getHostAddress());
    }
}
