/*
 * Keeps the session alive for YunControl, sending a ping through the owner's yunClient under its
 * lock until running becomes false.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.socket.RemoteSocketClient;

final class YunHeartbeatTask implements Runnable {

    final YunControl owner;

    YunHeartbeatTask(YunControl yunControl) {
        this.owner = yunControl;
    }

    // Sends a ping every 4 seconds while the control is running.
    @Override
    public final void run() {
        // The loop can only exit at this check, so after disconnect clears running, the current
        // sleep finishes first; an interrupt also ends the loop by clearing running.
        while (this.owner.running) {
            synchronized (this.owner.lock) {
                if (this.owner.yunClient != null) {
                    RemoteSocketClient remoteSocketClient = this.owner.yunClient;
                    remoteSocketClient.send(remoteSocketClient.buildPing());
                }
            }
            try {
                Thread.sleep(4000L);
            } catch (InterruptedException e) {
                this.owner.running = false;
                e.printStackTrace();
            }
        }
    }
}
