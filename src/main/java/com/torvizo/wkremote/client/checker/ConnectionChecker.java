package com.torvizo.wkremote.client.checker;

import com.torvizo.wkremote.client.control.ControlBase;
import com.torvizo.wkremote.client.control.YunCommandTask;
import com.torvizo.wkremote.client.control.YunControl;
import com.torvizo.wkremote.client.control.YunRequestTask;
import com.torvizo.wkremote.client.socket.RemoteSocketClient;

/**
 * Checks run on a background thread and block until onResult sets a ready flag or the wait times
 * out.
 */
public class ConnectionChecker extends BaseChecker implements RemoteSocketClient.StatusListener {
    private YunControl control;

    private volatile boolean appResult = false;
    private volatile boolean connectResult = false;

    private volatile int appReady = 0;
    private volatile int connectReady = 0;

    @Override
    public final void attach(ControlBase control) {
        // Throws ClassCastException for any control that is not a YunControl.
        this.control = (YunControl) control;
        YunControl yunControl = this.control;
        // The listener is installed under the control's lock so it is not set while yunClient
        // is being replaced.
        synchronized (yunControl.lock) {
            if (yunControl.yunClient != null) {
                yunControl.yunClient.statusListener = this;
            }
        }
    }


    @Override
    public final boolean checkAppInstalled() {
        if (control != null) {
            appReady = 0;
            if (control.executor != null && !control.executor.isShutdown()) {
                control.executor.execute(new YunRequestTask(control,
                        "com.torvizo.wkhelper", "", "http://appstore.example/appstore/helper.php?p=tvbox"));
            }
            // Wait up to 40 seconds for the result delivered through onResult
            int times = 0;
            // Polls every 100 ms; appReady is reset before each request, so each call waits for a
            // fresh answer.
            while (true) {
                if (appReady > 0) {
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                times = times + 100;
                // The counter adds the 100 ms sleeps only, so the real wait can exceed 40 seconds;
                // on timeout appResult keeps its last value, false at start.
                if (times > 40000) {
                    break;
                }
            }

        }
        return appResult;
    }

    @Override
    public final boolean checkConnected() {
        if (control != null) {
            connectReady = 0;
            if (control.executor != null && !control.executor.isShutdown()) {
                control.executor.execute(new YunCommandTask(control, "com.torvizo.wkhelper"));
            }
            // Wait up to 30 seconds for the result delivered through onResult
            int times = 0;
            while (true) {
                if (connectReady > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                times = times + 100;
                // 30000 ms is 300 polls of 100 ms; on timeout connectResult keeps its last value,
                // false at start.
                if (times > 30000) {
                    break;
                }
            }
        }
        return connectResult;
    }

    @Override
    public final void onResult(int type, boolean result) {
        // Type 0 carries the connection result and type 1 the app install result; other types are
        // ignored.
        switch (type) {
            // connect status
            case 0:
                // The result is set before the ready flag, so a polling thread that sees ready
                // also sees the new result.
                connectResult = result;
                connectReady = 1;
                break;

            // app install status
            case 1:
                appResult = result;
                appReady = 1;
                break;

            default:
                break;

        }
    }
}
