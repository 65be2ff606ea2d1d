package com.torvizo.wkremote.client.device;

import static org.junit.Assert.assertNull;

import com.torvizo.diag.Packet;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFactoryTest {

    /** A box's datagram: the 24-byte header of Packet.parse, then the payload, in a 1024-byte receive buffer. */
    private static byte[] datagram(int op, int param1, int param2, byte[] data) {
        // The datagram is the whole 1024-byte receive buffer, with zeros after the payload. The
        // parser has to go by the length field, not by the array length.
        ByteBuffer bb = ByteBuffer.allocate(1024);
        // Six ints make the 24-byte header. The last int is the payload length, which is 0 in the
        // test below.
        bb.putInt(47123).putInt(20120222).putInt(op).putInt(param1).putInt(param2).putInt(data.length);
        bb.put(data);
        return bb.array();
    }

    /** An answer without the device strings gives no device. */
    @Test
    public void answerWithoutPayloadGivesNull() throws Exception {
        byte[] bytes = datagram(2098, 11604, 0, new byte[0]);

        assertNull(DeviceInfoFactory.fromPacket(Packet.parse(InetAddress.getByName("127.0.0.1"), 12305, bytes)));
    }
}
