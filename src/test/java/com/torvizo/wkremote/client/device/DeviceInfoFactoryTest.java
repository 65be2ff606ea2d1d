package com.torvizo.wkremote.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvizo.diag.Packet;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFactoryTest {

    /** A box's datagram: the 24-byte header of Packet.parse, then the payload, in a 1024-byte receive buffer. */
    private static byte[] datagram(int op, int param1, int param2, byte[] data) {
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.putInt(47123).putInt(20120222).putInt(op).putInt(param1).putInt(param2).putInt(data.length);
        bb.put(data);
        return bb.array();
    }

    /** Four length-prefixed UTF-8 strings, the layout DeviceInfoHolder reads. */
    private static byte[] strings(String... values) {
        ByteBuffer bb = ByteBuffer.allocate(512);
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            bb.putInt(bytes.length).put(bytes);
        }
        byte[] out = new byte[bb.position()];
        bb.flip();
        bb.get(out);
        return out;
    }

    /** A 2080 answer becomes a helper device with its HTTP port, version and strings. */
    @Test
    public void answerPacketIsReadIntoDeviceInfo() throws Exception {
        InetAddress box = InetAddress.getByName("127.0.0.1");
        byte[] bytes = datagram(2080, 11604, (1321 << 16) | 145, strings("客厅盒子", "MiBOX3", "forrestgump", "xiaomi"));

        DeviceInfo device = DeviceInfoFactory.fromPacket(Packet.parse(box, 12305, bytes));

        assertEquals(box, device.address);
        assertEquals(11604, device.port);
        assertEquals(145, device.version);
        assertEquals(1, device.type);
        assertEquals("客厅盒子", device.name);
        assertEquals("MiBOX3", device.serverInfo.model);
        assertEquals("forrestgump", device.serverInfo.product);
        assertEquals("xiaomi", device.serverInfo.hostName);
        assertEquals(DeviceType.P_NULL, device.platform);
    }

    /** An answer without the device strings gives no device. */
    @Test
    public void answerWithoutPayloadGivesNull() throws Exception {
        byte[] bytes = datagram(2098, 11604, 0, new byte[0]);

        assertNull(DeviceInfoFactory.fromPacket(Packet.parse(InetAddress.getByName("127.0.0.1"), 12305, bytes)));
    }
}
