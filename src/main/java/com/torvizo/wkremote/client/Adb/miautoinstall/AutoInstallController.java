/*
 * Sets up the connection used for an automatic install and reports progress to the Handler it was
 * given. For P_ALIYUN it instead runs a background connection check, whose result reaches the
 * handler as 200 or 201 through InstallCheckListener, and it leaves controller and config null.
 * For other types it prepares an AdbController and an InstallConfig, and adbConnection is set only
 * for P_XIAOMI. MiAutoInstallActivity starts its own connection check only when adbConnection is
 * non-null.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

import com.torvizo.wkremote.client.checker.BaseChecker;
import com.torvizo.wkremote.client.checker.CheckTask;
import com.torvizo.wkremote.client.checker.CheckerHolder;
import com.torvizo.wkremote.client.checker.ConnectionChecker;
import com.torvizo.wkremote.client.control.ControlBase;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.control.MiControlImpl;
import com.torvizo.wkremote.client.control.YunControl;
import com.torvizo.wkremote.client.device.DeviceType;

public final class AutoInstallController {
    Handler handler;
    private InstallConfig config;
    ControlBase adbConnection;
    AdbController controller;

    /**
     * create AutoInstallController
     *
     * @param h the Handler get the check result
     * @param ip the ip of device which will be installed
     * @param deviceType device type
     */
    public AutoInstallController(Handler h, String ip, DeviceType deviceType) {
        handler = h;
        if (deviceType == DeviceType.P_XIAOMI) {
            adbConnection = new MiControlImpl();
        } else if (deviceType == DeviceType.P_ALIYUN) {
            CheckerHolder checker = new CheckerHolder();
            CheckerHolder.ResultCallback resultCallback = new InstallCheckListener(this);
            // The checker is attached only when the current control is a YunControl; the task runs
            // either way.
            ControlBase control = ControlManager.getInstance().current;
            if (control instanceof YunControl) {
                try {
                    // Created reflectively from the class object; if creation fails,
                    // checker.checker stays unset.
                    checker.checker = (BaseChecker) ConnectionChecker.class.newInstance();
                    checker.checker.attach(control);
                } catch (InstantiationException | IllegalAccessException e) {
                }
            }
            new CheckTask(checker, resultCallback).execute();
            // Returns before controller and config are made, so both stay null for this type.
            return;
        }
        controller = new AdbController(ip, deviceType);
        config = new InstallConfig(ip, h);
    }
}
