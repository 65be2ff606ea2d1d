/*
 * Runs, on its own thread, the key sequence for a P_ALIYUN box, then posts message 5, which makes
 * the activity upload the server APK. If connect() fails, nothing is posted.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

final class AliyunInstallThread extends Thread {
    final AdbController controller;
    final Handler handler;

    AliyunInstallThread(AdbController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The sequence is Home, Home, Left, Down×3, Enter, Right×4, Enter, Down×7, Enter, Right.
        // That is 21 keys, each followed by a one-second pause, plus four extra pauses, so about
        // 25 seconds in all.
        if (controller.remote.connect()) {
            AdbController controller = this.controller;
            controller.pressHome(1);
            AdbController.sleepOneSecond();
            controller.pressHome(1);
            // A single Left press; AdbController has no helper method for Left.
            for (int i1 = 0; i1 <= 0; i1++) {
                controller.remote.sendKey(controller.keyLeft);
                AdbController.sleepOneSecond();
            }

            controller.pressDown(3);
            controller.pressEnter();
            AdbController.sleepOneSecond();

            controller.pressRight(4);
            controller.pressEnter();
            AdbController.sleepOneSecond();

            controller.pressDown(7);

            controller.pressEnter();
            AdbController.sleepOneSecond();
            controller.pressRight(1);
            handler.sendEmptyMessage(5);
        }
    }
}
