package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;

/**
 * Open request (inner type 14) for an installed package; uri stays empty to open its launcher
 * screen.
 */
public final class OpenUriPacket {

    public String packageName;
    public String uri = "";
    /**
     * Null until filled, which makes length() 0.
     */
    public ByteBuffer buffer = null;

    public OpenUriPacket(String packageName) {
        this.packageName = packageName;
    }

    public final int length() {
        return buffer == null ? 0 : buffer.capacity();
    }
}
