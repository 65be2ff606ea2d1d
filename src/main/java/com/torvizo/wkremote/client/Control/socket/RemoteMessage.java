package com.torvizo.wkremote.client.control.socket;

import com.torvizo.wkremote.client.socket.PacketFrame;

import java.nio.ByteBuffer;

/**
 * A message to the box on the 13510 link, framed like the packets of client.socket; a key
 * message carries the Android key code.
 */
public final class RemoteMessage {

    public int keyCode;
    public int sessionId;
    public Type type = Type.KEY;

    public final ByteBuffer build() {
        // Four bytes, big-endian by ByteBuffer's default: keyCode 19 becomes 00 00 00 13.
        ByteBuffer payload = ByteBuffer.allocate(4);
        payload.putInt(keyCode);
        return PacketFrame.build(sessionId, type.code, payload.array());
    }

    public enum Type {
        /**
         * Code 3 is the message type written into the frame.
         */
        KEY(3);

        final int code;

        Type(int code) {
            this.code = code;
        }
    }
}
