package com.torvizo.wkremote.client.socket;

import java.nio.ByteBuffer;

/**
 * First message of a connection (type 1): the client's name and platform. The box answers with a
 * frame carrying the new session id.
 */
public final class HelloPacket {

    static final int TYPE = 1;

    public String clientName = "";
    public String platform = "";

    public final ByteBuffer toBuffer() {
        // Session id 0, since no id exists before the box answers. The client name is written
        // first, then the platform.
        return PacketFrame.build(0, TYPE, PacketFrame.strings(clientName, platform));
    }
}
