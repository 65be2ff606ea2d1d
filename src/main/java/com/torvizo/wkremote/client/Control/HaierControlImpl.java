/*
 * Controls a TV that identifies itself as Haier over HTTP. connect fetches description.xml from
 * the device's port and accepts the device only when the response is 200 and the text contains
 * "haier". It then remembers the host and creates a thread pool. Each supported key is posted as a
 * SOAP action by HaierSoapTask on that pool, while cursor moves and clicks still go through
 * UdpClient. keyName decides which keys are supported, and disconnect shuts the pool down, after
 * which keys are dropped.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HaierControlImpl extends ControlBase {

    public static final int PORT = DeviceType.P_HAIER.port;

    private ExecutorService executor;
    /**
     * The address is recorded when connect succeeds. It is empty until then.
     */
    private String host = "";

    @Override
    public String getName() {
        return "HaierControlImpl";
    }

    @Override
    public boolean connect() {
        boolean result = false;
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && isHaierDevice(deviceInfo)) {
            host = deviceInfo.address.getHostAddress();
            executor = Executors.newCachedThreadPool();
            result = true;
        }
        return result;
    }

    /**
     * This is a blocking network call, with a 2 s connect timeout and a 1 s read timeout. Any
     * exception gives false, including the IOException that getInputStream raises for an error
     * status. The text check ignores case.
     */
    public static boolean isHaierDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null && deviceInfo.address != null) {
            String ip = deviceInfo.address.getHostAddress();
            if (TextUtils.isEmpty(ip))
                return false;
            String url = String.format("http://%s:%s/description.xml", ip, PORT);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(1000);
                boolean result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                String text = "";
                InputStream is = conn.getInputStream();
                if (is != null) {
                    text = HttpHelper.readStream(is);
                }
                if (result && text.toLowerCase().contains("haier")) {
                    return true;
                }
                conn.disconnect();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    protected boolean supportsKey(int code) {
        // Only keys that have a SOAP action name are supported, which means the eleven keys listed
        // in keyName.
        return !TextUtils.isEmpty(keyName(code));
    }

    @Override
    public void dispatchKey(int code) {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo info = client.getCurrentDevice();
        // The URL uses the address of UdpClient's current device, not the host saved by connect.
        // Keys sent after disconnect are dropped because the pool has been shut down.
        if (info != null && info.address != null && executor != null && !executor.isShutdown()) {
            String url = String.format("http://%s:%s/upnp/control/tvcontrol1",
                    info.address.getHostAddress(), PORT);
            executor.execute(new HaierSoapTask(this, url, code));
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

    @Override
    public void disconnect() {
        if (executor != null && !executor.isShutdown()) {
            // Queued SOAP posts are discarded and running ones are interrupted.
            executor.shutdownNow();
        }
    }

    /**
     * This returns the SOAP action name, or an empty string for any other key. For example,
     * KEYCODE_VOLUME_UP gives "VolumePlus".
     */
    static String keyName(int code) {
        String keyname = "";
        switch (code) {
            case KeyEvent.KEYCODE_POWER:
                keyname = "Power";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyname = "Menu";
                break;
            case KeyEvent.KEYCODE_BACK:
                keyname = "Back";
                break;
            case KeyEvent.KEYCODE_HOME:
                keyname = "Home";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyname = "VolumePlus";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyname = "VolumeMinus";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyname = "Up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyname = "Down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyname = "Left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyname = "Right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyname = "Enter";
                break;
        }
        return keyname;
    }
}
