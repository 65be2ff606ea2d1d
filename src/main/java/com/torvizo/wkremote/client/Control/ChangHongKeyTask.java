/*
 * Writes one key for ChangHongControl.dispatchKey: it looks up the key's name and writes it as raw
 * bytes to the TV socket while holding the owner's lock, then reconnects to the client's last host
 * if the write fails.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.control.changhong.TvSocketClient;

import java.io.OutputStream;

final class ChangHongKeyTask implements Runnable {
    final ChangHongControl owner;
    final int keyCode;

    ChangHongKeyTask(ChangHongControl changHongControl, int keyCode) {
        this.owner = changHongControl;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        // The lock serializes this write with other key tasks and with disconnect.
        synchronized (owner.lock) {
            TvSocketClient tvSocketClient = owner.control;
            int keyCode = this.keyCode;
            // Keys are skipped while the socket is null or not connected, and codes without a name
            // are never written.
            if (tvSocketClient.socket != null && tvSocketClient.socket.isConnected()) {
                try {
                    String keyName = TvSocketClient.keyCodeToName(keyCode);
                    if (!TextUtils.isEmpty(keyName)) {
                        OutputStream outputStream = tvSocketClient.socket.getOutputStream();
                        // getBytes encodes with the platform default charset.
                        outputStream.write(keyName.getBytes());
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    // Reconnect to the last host after a failed write.
                    if (!TextUtils.isEmpty(tvSocketClient.host)) {
                        tvSocketClient.connectHost(tvSocketClient.host);
                    }
                }
            }
        }
    }
}
