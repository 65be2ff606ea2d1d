/*
 * Sends the store id back as a four-byte payload, in a frame under the current session id.
 */
package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;

/**
 * Confirms the store id the box announced (type 10000).
 */
public final class SyncPacket {

    static final int TYPE = 10000;

    final int storeId;
    public int sessionId;

    public SyncPacket(int storeId) {
        this.storeId = storeId;
    }

    public final ByteBuffer toBuffer() {
        // With a 4-byte payload the frame is 16 bytes, and its length field reads 12.
        ByteBuffer payload = ByteBuffer.allocate(4);
        payload.putInt(storeId);
        return PacketFrame.build(sessionId, TYPE, payload.array());
    }
}
