/*
 * Sends keys to a TV through a TvSocketClient connection and falls back to UdpClient for pointer
 * input and for keys the client has no name for. connect builds a TvSocketClient for the current
 * device and creates the executor only when connectDevice succeeds. dispatchKey then queues a
 * ChangHongKeyTask, which writes to the socket while holding lock. control and lock are
 * package-visible so the task can share them, and disconnect closes the client's writer and socket
 * under the same lock.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.control.changhong.TvSocketClient;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChangHongControl extends ControlBase {
    /**
     * Non-null only after a successful connect; while it is null, supportsKey returns false, so
     * every key goes through UdpClient.
     */
    TvSocketClient control = null;
    final Object lock = new Object();
    private ExecutorService executor = null;

    /**
     * Compares the given device with the host held by the connected client; with no client, or
     * with a null device or address, the result is false.
     */
    @Override
    public final boolean isBoundToAnotherBox(DeviceInfo deviceInfo) {
        synchronized (lock) {
            if (control != null) {
                TvSocketClient tvSocketClient = control;
                if (deviceInfo != null && deviceInfo.address != null
                        && !tvSocketClient.host.equals(deviceInfo.address.getHostAddress())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final boolean connect() {
        UdpClient.getInstance();
        final DeviceInfo deviceInfo = UdpClient.getCurrentDevice();
        // control is cleared when connectDevice fails, so supportsKey then routes keys through
        // the UDP client.
        control = new TvSocketClient();
        if (control.connectDevice(deviceInfo)) {
            executor = Executors.newCachedThreadPool();
            return true;
        }
        control = null;
        return false;
    }

    /**
     * Probes whether connectDevice succeeds with a separate TvSocketClient, without touching
     * control; a null device or address returns false before any connection is tried.
     */
    public static boolean isReachable(DeviceInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.address == null) {
            return false;
        }
        TvSocketClient tvSocketClient = new TvSocketClient();
        return tvSocketClient.connectDevice(deviceInfo);
    }

    @Override
    public final void disconnect() {
        // control stays non-null after this, so later keys are still queued, and ChangHongKeyTask
        // skips them because the socket is null or not connected.
        synchronized (lock) {
            if (control != null) {
                TvSocketClient tvSocketClient2 = control;
                if (tvSocketClient2.writer != null) {
                    tvSocketClient2.writer.close();
                }
                tvSocketClient2.writer = null;
                // The socket is closed only if it reports connected; the finally block clears the
                // field even when close throws.
                if (tvSocketClient2.socket != null && tvSocketClient2.socket.isConnected()) {
                    try {
                        tvSocketClient2.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        tvSocketClient2.socket = null;
                    }
                }
            }
        }
    }

    @Override
    public final void dispatchKey(int keyCode) {
        // Keys are dropped when connect never succeeded or the executor is missing or shut down.
        if (executor == null || control == null || executor.isShutdown()) {
            return;
        }
        executor.execute(new ChangHongKeyTask(this, keyCode));
    }

    @Override
    public final String getName() {
        return "ChangHongControlImpl";
    }

    @Override
    public final void clickButton(MouseButton mouseButton) {
        UdpClient.getInstance().sendStop();
    }

    @Override
    public final void moveCursor(float x, float y, int flag, int device) {
        UdpClient.getInstance().sendMouseMove(x, y, flag);
    }

    @Override
    public final void pressKey(int keyCode, int action) {
        sendKey(keyCode);
    }

    /**
     * Names come from TvSocketClient.keyCodeToName; when the name is empty, sendKey sends the code
     * through UdpClient instead.
     */
    @Override
    protected final boolean supportsKey(int keyCode) {
        if (control == null) {
            return false;
        }
        return !TextUtils.isEmpty(TvSocketClient.keyCodeToName(keyCode));
    }
}
