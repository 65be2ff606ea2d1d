/*
 * Represents one datagram message: its peer address and port, four header ints and an optional
 * payload. Instances come from obtain, which pops a reused object off a static singly linked free
 * list guarded by poolLock, or allocates a new one when the list is empty. create fills in only
 * the peer. parse also decodes a big-endian buffer, which must start with two fixed magic ints.
 */
package com.torvizo.diag;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public final class Packet {

    public InetAddress address;

    public int port;

    public int operation = 0;

    public int param1 = 0;

    public int param2 = 0;

    public int dataLength = 0;

    public byte[] data = null;

    public static Packet create(InetAddress inetAddress, int port1) {
        Packet retVal = obtain();
        retVal.address = inetAddress;
        retVal.port = port1;
        return retVal;
    }

    public static Packet parse(InetAddress addr, int port1, byte[] buffer) {
        Packet packet = obtain();
        packet.address = addr;
        packet.port = port1;
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        int magic1 = byteBuffer.getInt();
        int magic2 = byteBuffer.getInt();
        // A buffer whose first two ints differ from these constants gives null instead of a
        // packet.
        if (magic1 != 47123 || magic2 != 20120222) {
            return null;
        }
        packet.operation = byteBuffer.getInt();
        packet.param1 = byteBuffer.getInt();
        packet.param2 = byteBuffer.getInt();
        packet.dataLength = byteBuffer.getInt();
        // Only payloads of 1 to 1023 bytes are copied; any other declared length is reset to 0 and
        // data is not assigned.
        if (packet.dataLength > 0 && packet.dataLength < 1024) {
            packet.data = new byte[packet.dataLength];
            byteBuffer.get(packet.data, 0, packet.dataLength);
        } else {
            packet.dataLength = 0;
        }

        return packet;
    }

    @Override
    public final String toString() {
        return "addr:["
                + address.toString()
                + ":"
                + port
                + "]"
                + " operation:"
                + Integer.toHexString(operation)
                + " param1:"
                + param1
                + " param2:"
                + param2
                + " ";
    }

    public static final Object poolLock = new Object();
    public static Packet pool = null;
    public static int poolSize = 0;
    /**
     * Link to the next free instance while this object sits in the pool; obtain clears it before
     * handing the object out.
     */
    public Packet nextInPool;

    private static Packet obtain() {
        synchronized (poolLock) {
            if (Packet.pool != null) {
                Packet m = Packet.pool;
                Packet.pool = m.nextInPool;
                m.nextInPool = null;
                Packet.poolSize--;
                return m;
            }
        }
        return new Packet();
    }

}
