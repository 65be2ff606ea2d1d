/*
 * While holding YunControl.lock, builds an install request from its name, action and value through
 * the current yunClient and sends it.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.socket.RemoteSocketClient;

public final class YunRequestTask implements Runnable {
    final String keyAction;
    final String keyName;
    final String keyValue;
    final YunControl owner;

    public YunRequestTask(YunControl yunControl, String keyName, String keyAction, String keyValue) {
        this.owner = yunControl;
        this.keyName = keyName;
        this.keyAction = keyAction;
        this.keyValue = keyValue;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            // Disconnect clears yunClient under the same lock, so once this check passes the
            // client is not cleared before the send finishes.
            if (this.owner.yunClient != null) {
                RemoteSocketClient remoteSocketClient = this.owner.yunClient;
                remoteSocketClient.send(remoteSocketClient
                        .buildInstallRequest(this.keyName, this.keyAction, this.keyValue));
            }
        }
    }
}
