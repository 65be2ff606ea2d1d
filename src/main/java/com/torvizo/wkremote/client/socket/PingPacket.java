/*
 * Builds a keep-alive frame whose payload is only the sequence, as a four-byte big-endian int.
 */
package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;

/**
 * Keep-alive (type 2) carrying an increasing sequence number.
 */
public final class PingPacket {

    static final int TYPE = 2;

    public int sequence;
    public int sessionId;

    public final ByteBuffer toBuffer() {
        // With a 4-byte payload the frame is 16 bytes, and its length field reads 12.
        ByteBuffer payload = ByteBuffer.allocate(4);
        payload.putInt(sequence);
        return PacketFrame.build(sessionId, TYPE, payload.array());
    }
}
