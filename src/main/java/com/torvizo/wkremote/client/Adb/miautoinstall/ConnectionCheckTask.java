/*
 * Tries the controller's adbConnection off the main thread and reports the outcome to its handler.
 * Message 3 means connected and -3 means failed; the activity turns these into the key sequence or
 * an error toast.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Message;

final class ConnectionCheckTask implements Runnable {
    final AutoInstallController task;

    ConnectionCheckTask(AutoInstallController task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Needs adbConnection to be non-null, which onCreate checks before starting this task.
        if (task.adbConnection.connect()) {
            Message msg = Message.obtain();
            msg.what = 3;
            task.handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = -3;
            task.handler.sendMessage(msg);
        }
    }
}
