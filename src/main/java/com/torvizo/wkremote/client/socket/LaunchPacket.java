package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;

/**
 * Asks the box to start a service (type 4); the three values are sent as strings in order.
 */
public final class LaunchPacket {

    static final int TYPE = 4;

    final String flag;
    final String action;
    final String extra;
    /**
     * Must be set before toBuffer, or the frame goes out with session 0.
     */
    public int sessionId;

    public LaunchPacket(String flag, String action, String extra) {
        this.flag = flag;
        this.action = action;
        this.extra = extra;
    }

    public final ByteBuffer toBuffer() {
        // The order is flag, action, extra. None may be null.
        return PacketFrame.build(sessionId, TYPE, PacketFrame.strings(flag, action, extra));
    }
}
