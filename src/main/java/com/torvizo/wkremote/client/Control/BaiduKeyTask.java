/*
 * Sends a single key for BaiduControl.dispatchKey: a code with no name goes to UdpClient, and a
 * named code becomes a down and up pair of SOAP requests.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.manager.UdpClient;

final class BaiduKeyTask implements Runnable {
    final BaiduControl owner;
    final int keyCode;

    BaiduKeyTask(BaiduControl baiduControl, int keyCode) {
        this.owner = baiduControl;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        String keyName = BaiduControl.keyCodeToName(keyCode);
        if (TextUtils.isEmpty(keyName)) {
            UdpClient.getInstance().sendCommand(keyCode);
        } else {
            boolean sendSoap = false;
            // Holding socketLock keeps the down and up writes together and stops disconnect from
            // closing the socket between them.
            synchronized (owner.socketLock) {
                if (owner.socket == null) {
                    return;
                }
                // Only the result of the up write is checked.
                owner.sendSoap(BaiduControl.buildKeyEventXml(keyName, "down"));
                sendSoap = owner.sendSoap(BaiduControl.buildKeyEventXml(keyName, "up"));
            }
            if (!sendSoap) {
                // openSocket takes socketLock itself, so the reconnect happens after this task has
                // released it.
                owner.openSocket();
            }
        }
    }
}
