/*
 * Turns a connection-check result into a handler message posted one second later: 200 on success,
 * 201 on failure.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.torvizo.wkremote.client.checker.CheckerHolder;

final class InstallCheckListener implements CheckerHolder.ResultCallback {
    final AutoInstallController task;

    InstallCheckListener(AutoInstallController task) {
        this.task = task;
    }

    @Override
    public final void onResult(boolean succeed) {
        if (succeed)
            task.handler.sendEmptyMessageDelayed(200, 1000L);
        else
            task.handler.sendEmptyMessageDelayed(201, 1000L);
    }
}
