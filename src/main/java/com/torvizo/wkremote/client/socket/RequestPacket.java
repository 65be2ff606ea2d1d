package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request to the box's store (type 10100): the store id, then the body (an int request type,
 * an int sequence and JSON). The store answers with a type 20100 frame.
 */
public final class RequestPacket {

    static final int TYPE = 10100;

    /**
     * Shared by all open requests; install requests use sequence 0.
     */
    public static final AtomicInteger sequenceCounter = new AtomicInteger(1);

    final int storeId;
    public int sessionId;
    public ByteBuffer body = null;

    public RequestPacket(int storeId) {
        this.storeId = storeId;
    }

    public final ByteBuffer toBuffer() {
        // Capacity is used, not position, so body must be written up to its full capacity.
        int length = body == null ? 0 : body.capacity();
        ByteBuffer payload = ByteBuffer.allocate(4 + length);
        payload.putInt(storeId);
        if (body != null) {
            // Copies from the start of the backing array, whatever the body's position is.
            payload.put(body.array(), 0, length);
        }
        // The payload is the 4-byte store id followed by the body.
        return PacketFrame.build(sessionId, TYPE, payload.array());
    }
}
