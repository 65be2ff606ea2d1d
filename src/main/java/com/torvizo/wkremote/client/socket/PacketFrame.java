package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Frame of every message on the 13510 link, both ways, big-endian: int length of what follows,
 * int session id, int type, then the payload. Strings in a payload are an int byte count
 * followed by the UTF-8 bytes.
 */
public final class PacketFrame {

    /**
     * Returns a buffer exactly the size of the frame, as RemoteSocketClient.send writes the whole
     * backing array.
     */
    public static ByteBuffer build(int sessionId, int type, byte[] payload) {
        // The 12 bytes hold the three header ints. The length field counts only what follows it: 8
        // bytes for session and type plus the payload. A 4-byte ping payload gives a length of 12
        // and a 16-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(12 + payload.length);
        buffer.putInt(8 + payload.length);
        buffer.putInt(sessionId);
        buffer.putInt(type);
        buffer.put(payload);
        return buffer;
    }

    static byte[] strings(String... values) {
        byte[][] bytes = new byte[values.length][];
        int length = 0;
        for (int i = 0; i < values.length; i++) {
            // The count is in UTF-8 bytes, not characters. "ab" takes 4 + 2 = 6 bytes, and
            // non-ASCII characters take more than one byte each. A null value throws here.
            bytes[i] = values[i].getBytes(Charset.forName("UTF-8"));
            length += 4 + bytes[i].length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] b : bytes) {
            buffer.putInt(b.length);
            buffer.put(b);
        }
        // The buffer is filled exactly to its size, so the whole backing array is the payload.
        return buffer.array();
    }
}
