/*
 * Bundles the box address, a port starting at 0 and the handler for one install.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

public final class InstallConfig {
    String ip;
    int port = 0;
    Handler handler;

    public InstallConfig(String ip, Handler handler) {
        this.ip = ip;
        this.handler = handler;
    }
}
