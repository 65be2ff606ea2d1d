/*
 * Runs, on its own thread, the key sequence for a P_XIAOMI box, then posts message 4, which opens
 * the upload dialog. If connect() fails, nothing is posted.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

final class XiaomiInstallThread extends Thread {
    final AdbController controller;
    final Handler handler;

    XiaomiInstallThread(AdbController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The sequence is Home×2, Right×2, Enter, Back×5, Right×2, Enter, Right×6, Enter, Right×6,
        // Enter. That is 27 keys, each followed by a one-second pause, so about 27 seconds.
        if (controller.remote.connect()) {
            AdbController controller = this.controller;
            controller.pressHome(2);
            controller.pressRight(2);
            controller.pressEnter();

            for (int x = 0; x < 5; x++) {
                controller.remote.sendKey(controller.keyBack);
                AdbController.sleepOneSecond();
            }

            controller.pressRight(2);
            controller.pressEnter();
            // Together with the next call, this makes six Right presses in a row.
            controller.pressRight(4);
            controller.pressRight(2);
            controller.pressEnter();
            controller.pressRight(6);
            controller.pressEnter();
            handler.sendEmptyMessage(4);
        }

    }
}
