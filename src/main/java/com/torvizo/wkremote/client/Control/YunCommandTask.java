/*
 * While holding YunControl.lock, builds an open-URI request for its command from the current
 * yunClient and sends it. Disconnect clears yunClient under the same lock, so once that has
 * happened nothing is sent.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.socket.RemoteSocketClient;

public final class YunCommandTask implements Runnable {

    final String command;
    final YunControl owner;

    public YunCommandTask(YunControl yunControl, String command) {
        this.owner = yunControl;
        this.command = command;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            if (this.owner.yunClient != null) {
                RemoteSocketClient remoteSocketClient = this.owner.yunClient;
                remoteSocketClient.send(remoteSocketClient
                        .buildOpenUriRequest(this.command));
            }
        }
    }
}
