package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;

/**
 * Install request (inner type 7): the values of the JSON body, and the body buffer the client
 * fills.
 */
public final class InstallPacket {

    public String packageName;
    public String apkUrl;
    public String iconUrl = "";
    public String appName;
    public long apkSize = 0;
    public int versionNeeded = 0;
    /**
     * This stays null until the client fills the body. length() is 0 then.
     */
    public ByteBuffer buffer = null;

    public InstallPacket(String apkUrl, String packageName, String appName) {
        this.apkUrl = apkUrl;
        this.packageName = packageName;
        this.appName = appName;
    }

    /**
     * Capacity, not position, so the whole buffer counts as the body.
     */
    public final int length() {
        return buffer == null ? 0 : buffer.capacity();
    }
}
