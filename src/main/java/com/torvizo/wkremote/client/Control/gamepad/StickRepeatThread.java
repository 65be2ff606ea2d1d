package com.torvizo.wkremote.client.Control.gamepad;

/**
 * Every 200 ms this resends the held direction with action 1. When the held code changes, it sends
 * action 2 for the previous code, if one was held.
 */
final class StickRepeatThread extends Thread {

    final GamePadStick stick;

    StickRepeatThread(GamePadStick stick) {
        super();
        this.stick = stick;
    }

    @Override
    public final void run() {
        super.run();
        while (stick.running) {
            // 方向键按住中
            if (stick.keyCode != 0) {
                stick.dispatchKey(stick.keyCode, 1);
            }
            try {
                sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stick.lastKeyCode != stick.keyCode) {
                // 方向键被抬起
                if (stick.lastKeyCode != 0) {
                    stick.dispatchKey(stick.lastKeyCode, 2);
                }
                stick.lastKeyCode = stick.keyCode;
            }
        }
    }
}
