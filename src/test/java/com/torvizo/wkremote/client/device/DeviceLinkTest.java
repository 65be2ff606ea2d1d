/*
 * Exercises DeviceManager's discovery and its link to a box against a TvStandIn server on
 * loopback. The tests cover the broadcast hello, a typed address, the subnet scan, the device list
 * screen, a network change, key and cursor packets, and the filtering of box messages. setUp
 * resets the singleton manager's current device, device list and scan task, since these carry over
 * between tests. Some tests register this class on EventBus to catch InputMessage and DeviceInfo
 * events, and box() finds the manager's entry whose address matches the TV server.
 */
package com.torvizo.wkremote.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.DefaultControlImpl;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.model.InputMessage;
import com.torvizo.wkremote.client.receiver.NetworkChangedReceiver;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    private TvStandIn tv;
    /**
     * DeviceManager is a shared singleton, so its fields are reset in setUp rather than by making
     * a new one.
     */
    private final DeviceManager manager = DeviceManager.getInstance();
    private InputMessage input;
    private DeviceInfo olderAnswer;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        TvStandIn.loopbackWifi();
        manager.currentDevice = null;
        manager.devices.clear();
        manager.scanTask = null;
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Subscribe
    public void onInputMessage(InputMessage message) {
        input = message;
    }

    @Subscribe
    public void onDevice(DeviceInfo device) {
        // Keeps only type 4 devices, the kind the test waits for after sendNotifyAnswer.
        if (device.type == 4) {
            olderAnswer = device;
        }
    }

    /**
     * Linear search of the manager's list; returns null until the TV server's entry has been
     * added.
     */
    private DeviceInfo box() {
        for (DeviceInfo device : manager.devices) {
            if (device.address.equals(tv.address())) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void broadcastHelloFindsTheBox() throws Exception {
        manager.scanIfNoDevice(RuntimeEnvironment.getApplication());

        // The hello path gives this entry type 1; the subnet scan test waits for type 2 instead.
        await(() -> box() != null && box().type == 1);
        // The first hello went to the broadcast address, not to the box directly.
        assertEquals(TvStandIn.BROADCAST, tv.nextPacket(2073, 1000).to.getAddress().getHostAddress());
        DeviceInfo box = box();
        assertEquals(TvStandIn.NAME, box.name);
        assertEquals(TvStandIn.HTTP_PORT, box.port);
        assertEquals(TvStandIn.VERSION, box.version);
        assertEquals(TvStandIn.MODEL, box.serverInfo.model);
        // an older helper's 2096 for the same box neither adds an entry nor downgrades this one
        EventBus.getInstance().register(this);
        try {
            tv.sendNotifyAnswer();
            await(() -> olderAnswer != null);
        } finally {
            EventBus.getInstance().unregister(this);
        }
        assertEquals(1, manager.devices.size());
        assertEquals(1, box().type);
        assertEquals(TvStandIn.MODEL, box().serverInfo.model);
    }

    @Test
    public void typedAddressMakesTheBoxCurrent() throws Exception {
        ActivityController<DeviceFragmentActivity> controller = Robolectric.buildActivity(DeviceFragmentActivity.class).setup();
        DeviceFragmentActivity activity = controller.get();
        // Waits for the screen's own scan to end, then advances time and drains its hellos, so
        // that the 2073 checked later is the one sent to the typed address.
        await(() -> activity.progressBar.getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        while (tv.nextPacket(2073, 0) != null) {
            // the screen's own broadcast hellos
        }

        activity.findViewById(R.id.btn_device_input_ip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputIpDialog dialog = (InputIpDialog) activity.getSupportFragmentManager().findFragmentByTag("InputIpDialog");
        dialog.ipField0.setText("127");
        dialog.ipField1.setText("0");
        dialog.ipField2.setText("0");
        dialog.ipField3.setText("1");
        dialog.findButton.performClick();

        await(() -> manager.getCurrentDevice() != null);
        assertEquals(tv.address(), manager.getCurrentDevice().address);
        // The typed address gets a hello sent straight to it rather than a broadcast.
        assertEquals(tv.address(), tv.nextPacket(2073, 1000).to.getAddress());
        assertEquals(DeviceFragmentActivity.RESULT_DEVICE_SELECTED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void subnetScanNamesTheBoxByItsAdbModel() throws Exception {
        // startScan probes the subnet; the TV server answers the adb request with a model string,
        // which becomes the device name and gives type 2.
        manager.startScan(RuntimeEnvironment.getApplication());

        await(() -> box() != null && box().type == 2);
        assertEquals(DeviceType.P_ADB, box().platform);
        assertEquals("小米盒子", box().name);
        // The model is read by sending this shell command as the adb request body.
        assertEquals("cat /system/build.prop | grep product.model", tv.nextRequest("adb", 1000).body);
        // The scan clears scanTask when it ends, so this waits for it to finish before the next
        // test resets the manager.
        await(() -> manager.scanTask == null);
    }

    @Test
    public void deviceListScreenPicksTheBox() throws Exception {
        ActivityController<DeviceFragmentActivity> controller = Robolectric.buildActivity(DeviceFragmentActivity.class).setup();
        DeviceFragmentActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.device_list);

        await(() -> activity.progressBar.getVisibility() != View.VISIBLE && box() != null);
        // The position comes from the activity's own device list, which the adapter shows in the
        // same order.
        int position = activity.devices.indexOf(box());
        // getView builds a row view for the click, because the item may not be laid out yet.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        assertEquals(tv.address(), manager.getCurrentDevice().address);
        assertEquals(DeviceFragmentActivity.RESULT_DEVICE_SELECTED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void networkChangeClearsTheDevices() throws Exception {
        // Adds and selects a device so that the receiver has something to clear.
        manager.addOrUpdateDevice(DeviceInfo.create(tv.address()));
        manager.setCurrentDevice(manager.devices.get(0));

        new NetworkChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // Advances main-looper time by a second so any delayed reset the receiver posted runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertNull(manager.getCurrentDevice());
        assertTrue(manager.devices.isEmpty());
    }

    @Test
    public void keyAndMouseMoveReachTheBox() throws Exception {
        manager.setCurrentDevice(DeviceInfo.create(tv.address()));
        DefaultControlImpl control = new DefaultControlImpl();

        control.sendKey(KeyEvent.KEYCODE_DPAD_UP);
        // Arrives as op 2088 with x and y as float bits in param1 and param2, and the third
        // argument as an int in the data.
        control.moveCursor(1.5f, -2f, 3, 0);

        TvStandIn.Packet key = tv.nextPacket(2081, 5000);
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, key.param1);
        TvStandIn.Packet move = tv.nextPacket(2088, 5000);
        // intBitsToFloat restores the exact float, so 1.5 and -2 must match with a delta of 0.
        assertEquals(1.5f, Float.intBitsToFloat(move.param1), 0);
        assertEquals(-2f, Float.intBitsToFloat(move.param2), 0);
        assertEquals(3, ByteBuffer.wrap(move.data).getInt());
    }

    @Test
    public void boxMessagesCountOnlyFromTheCurrentBox() throws Exception {
        EventBus.getInstance().register(this);
        try {
            manager.scanIfNoDevice(RuntimeEnvironment.getApplication());
            await(() -> box() != null);
            // The box is listed but not yet current, so its input request must be ignored; the
            // sleep and idle give it time to arrive before input is checked for null.
            tv.sendInputRequest();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(input);

            // Once the box is current, the same request is posted as an InputMessage carrying the
            // box's version.
            manager.setCurrentDevice(box());
            tv.sendInputRequest();
            await(() -> input != null);
            assertEquals(TvStandIn.VERSION, input.version);
        } finally {
            EventBus.getInstance().unregister(this);
        }
    }
}
