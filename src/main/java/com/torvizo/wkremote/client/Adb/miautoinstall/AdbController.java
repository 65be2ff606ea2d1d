/*
 * Drives a box's UI remotely by sending key codes through a ControlBase chosen from the device
 * type. After each key it pauses one second so the box can react. The install threads combine
 * these presses into fixed navigation sequences.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.torvizo.wkremote.client.control.ControlBase;
import com.torvizo.wkremote.client.control.MiControlImpl;
import com.torvizo.wkremote.client.control.YunControl;
import com.torvizo.wkremote.client.device.DeviceType;

public final class AdbController {
    String ip = "";
    /**
     * These values equal Android's KeyEvent codes for Home, Back, D-pad right, center, down and
     * left.
     */
    final int keyHome = 3;
    final int keyBack = 4;
    final int keyRight = 22;
    final int keyEnter = 23;
    final int keyDown = 20;
    final int keyLeft = 21;
    DeviceType protocol;
    /**
     * Set only for P_XIAOMI and P_ALIYUN; for any other type it stays null.
     */
    public ControlBase remote;

    public AdbController(String ip, DeviceType type) {
        this.ip = ip;
        this.protocol = type;
        if (type == DeviceType.P_XIAOMI) {
            remote = new MiControlImpl();
        } else if (type == DeviceType.P_ALIYUN) {
            remote = new YunControl();
        }
    }

    public static void sleepOneSecond() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void pressHome(int count) {
        for (int i = 0; i < count; i++) {
            // Checked on each press, so with no remote the loop sends nothing and does not sleep.
            if (remote != null) {
                remote.sendKey(keyHome);
                sleepOneSecond();
            }
        }
    }

    /**
     * Needs remote to be set; unlike pressHome, it does not check for null.
     */
    final void pressRight(int count) {
        for (int i = 0; i < count; i++) {
            remote.sendKey(keyRight);
            sleepOneSecond();
        }
    }

    final void pressEnter() {
        // Runs exactly once: one Enter followed by its one-second pause.
        for (int i = 0; i <= 0; i++) {
            remote.sendKey(keyEnter);
            sleepOneSecond();
        }
    }

    final void pressDown(int count) {
        for (int i = 0; i < count; i++) {
            remote.sendKey(keyDown);
            sleepOneSecond();
        }
    }
}
