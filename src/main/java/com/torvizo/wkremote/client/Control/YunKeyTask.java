/*
 * Sends one key for YunControl.dispatchKey while holding the owner's lock: it builds a KEY
 * RemoteMessage carrying the key code and the client's session id and sends it through yunClient.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.control.socket.RemoteMessage;
import com.torvizo.wkremote.client.socket.RemoteSocketClient;

final class YunKeyTask implements Runnable {

    final int keyCode;
    final YunControl owner;

    YunKeyTask(YunControl yunControl, int keycode) {
        this.owner = yunControl;
        this.keyCode = keycode;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            if (this.owner.yunClient != null) {
                RemoteSocketClient remoteSocketClient = this.owner.yunClient;
                int keyCode = this.keyCode;
                boolean sendRequest = false;
                // With no socket the send is skipped and sendRequest stays false, which triggers
                // the reconnect below.
                if (remoteSocketClient.socket != null) {
                    RemoteMessage m = new RemoteMessage();
                    m.keyCode = keyCode;
                    m.type = RemoteMessage.Type.KEY;
                    // Reads the session id current at the time of sending.
                    m.sessionId = remoteSocketClient.sessionId.get();
                    sendRequest = remoteSocketClient.send(m.build());
                }
                // Reconnect when the key could not be sent.
                if (!sendRequest) {
                    // The reconnect reuses the client's stored host while lock is still held, so
                    // other tasks wait for it; the failed key is not sent again.
                    remoteSocketClient.disconnect();
                    remoteSocketClient.connect(remoteSocketClient.host);
                }
            }
        }
    }
}
