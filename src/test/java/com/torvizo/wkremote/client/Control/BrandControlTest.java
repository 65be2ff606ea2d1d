/*
 * Checks that each brand's ControlBase implementation can send one D-pad-up press to a loopback
 * DeviceInfo set as UdpClient's current device, and that a BrandPorts port decodes it in that
 * brand's own form. setUp registers the device before any control is built, and the model test
 * changes its fields afterwards and expects connect() to see them. Each test starts only the ports
 * it reads. tearDown disconnects the last control and stops the ports. Brands with no own format
 * are checked through a DatagramSocket bound to UdpClient.commandPort, and two brands are checked
 * only by which reported model their connect() accepts.
 */
package com.torvizo.wkremote.client.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.wkremote.client.control.iqiyi.IqiyiControlImpl;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BrandPorts;

/**
 * Each brand control, connected to the current device (127.0.0.1), sends a key that the brand's
 * port of the stand-in reads in that brand's format.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandControlTest {

    /**
     * Every test sends this same key code, so all the expected strings below are forms of D-pad
     * up.
     */
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP;

    private BrandPorts box;
    /**
     * Holds the control in use so that tearDown can disconnect it even when an assertion fails
     * partway.
     */
    private ControlBase control;
    private DeviceInfo device;

    @Before
    public void setUp() throws Exception {
        device = DeviceInfo.create(InetAddress.getByName("127.0.0.1"));
        device.type = 1;
        device.serverInfo = new ServerInfo();
        device.serverInfo.model = "b-200";
        device.serverInfo.product = "box";
        device.serverInfo.hostName = "box";
        // This is set before any control is created; later edits to device's fields act on the
        // same object that is current.
        UdpClient.setCurrentDevice(device);
    }

    @After
    public void tearDown() {
        if (control != null) {
            control.disconnect();
        }
        if (box != null) {
            box.stop();
        }
    }

    /**
     * Stores c for tearDown, requires connect() to succeed, sends UP once and returns the first
     * key that brand's port decoded. For the first test that is "19", KEYCODE_DPAD_UP's numeric
     * value.
     */
    private String connectAndSend(ControlBase c, String brand) throws Exception {
        control = c;
        assertTrue(c.connect());
        c.sendKey(UP);
        return box.nextKey(brand);
    }

    @Test
    public void aliyunKeyIsAKeyFrameInTheSession() throws Exception {
        box = BrandPorts.start("ali");
        assertEquals("19", connectAndSend(new YunControl(), "ali"));
    }

    /** The box closes the connection: the session ends with it. */
    @Test
    public void aliyunSessionEndsWhenTheBoxCloses() throws Exception {
        box = BrandPorts.start("ali");
        YunControl yun = new YunControl();
        control = yun;
        assertTrue(yun.connect());
        // the store's id has come, and the launch and sync that follow it have gone out
        waitFor(() -> yun.yunClient.storeId.get() != 0);
        Thread.sleep(200);
        // Stopping the ports closes the connection from the box's side; the test passes only if
        // sessionId drops to 0 within waitFor's five seconds.
        box.stop();
        waitFor(() -> yun.yunClient.sessionId.get() == 0);
    }

    /**
     * Runs the condition on the test thread every 20 ms and fails with "timed out" once five
     * seconds have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void baiduKeyIsASoapKeyEventDownThenUp() throws Exception {
        box = BrandPorts.start("baidu");
        assertEquals("DPAD_UP down", connectAndSend(new BaiduControl(), "baidu"));
        // A key goes out as two events, down then up, so the up event is read from the port with a
        // separate call.
        assertEquals("DPAD_UP up", box.nextKey("baidu"));
    }

    @Test
    public void changHongKeyIsItsName() throws Exception {
        box = BrandPorts.start("changhong");
        assertEquals("DPAD_UP", connectAndSend(new ChangHongControl(), "changhong"));
    }

    @Test
    public void haierKeyIsASoapAction() throws Exception {
        box = BrandPorts.start("haier");
        assertEquals("Up", connectAndSend(new HaierControlImpl(), "haier"));
    }

    @Test
    public void haimeidiKeyIsTheKeyCodeAfterTheProbesZero() throws Exception {
        box = BrandPorts.start("haimeidi");
        // The port's first read is "0" from the connect probe; only the second read carries the
        // key code 19.
        assertEquals("0", connectAndSend(new HaimeidiControlImpl(), "haimeidi"));
        assertEquals("19", box.nextKey("haimeidi"));
    }

    @Test
    public void brandsWithoutAKnownKeyFormatSendKeysToTheHelperOverUdp() throws Exception {
        box = BrandPorts.start("konka", "honor", "tcl", "kukai", "iqiyi");
        // The socket is bound on loopback before any connect, so these brands' UDP key frames land
        // here; the five-second timeout turns a missing frame into a failure instead of a hang.
        DatagramSocket helper = new DatagramSocket(new InetSocketAddress("127.0.0.1", UdpClient.commandPort));
        helper.setSoTimeout(5000);
        try {
            // Each control disconnects inside the loop before the next one connects, so only one
            // sends to the helper at a time; control tracks the current one for tearDown.
            for (ControlBase c : new ControlBase[]{new KonkaControlImpl(), new HonorControlImpl(),
                    new TclControlImpl(), new KuKaiControlImpl(), new IqiyiControlImpl()}) {
                control = c;
                assertTrue(c.getName(), c.connect());
                c.sendKey(UP);
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                helper.receive(packet);
                ByteBuffer frame = ByteBuffer.wrap(packet.getData());
                // Skips the first eight bytes, then expects the int 2081 followed by the key code,
                // both read big-endian, which is ByteBuffer's default order.
                frame.position(8);
                assertEquals(c.getName(), 2081, frame.getInt());
                assertEquals(c.getName(), UP, frame.getInt());
                c.disconnect();
            }
        } finally {
            helper.close();
        }
    }

    @Test
    public void leshiAndHisenseAreKnownByTheReportedModel() throws Exception {
        // No ports are started, so these connect() calls depend only on serverInfo.model: each
        // brand accepts its own model string and rejects the other's.
        device.serverInfo.model = "LeTV X60";
        assertTrue(new LeshiControlImpl().connect());
        assertFalse(new HisenControlImpl().connect());
        device.serverInfo.model = "Hisense LED50";
        assertFalse(new LeshiControlImpl().connect());
        assertTrue(new HisenControlImpl().connect());
    }
}
