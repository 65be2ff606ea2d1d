package com.torvizo.wkremote.client.changxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.os.Looper;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The TV side of the beta channel: the box's 2087 text reaches the main screen, which asks to move
 * the TV helper back to the standard channel (assignchannelupdate) or tells that it is there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ChangxianTvTest {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;
    private TvStandIn tv;
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        tv = TvStandIn.start();
        TvStandIn.loopbackWifi();
        DeviceInfo device = DeviceInfo.create(tv.address());
        device.port = TvStandIn.HTTP_PORT;
        device.version = TvStandIn.VERSION;
        UdpClient.setCurrentDevice(device);
        ChangxianSettings.sending = false;
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        // the box answers a hello, so its messages come to this phone's socket
        UdpClient.getInstance().connect(tv.address(), activity);
        // Waits up to 3000 ms for the hello to reach the box, so the box knows this phone's
        // address before any sendText.
        tv.nextPacket(2073, 3000);
    }

    @After
    public void tearDown() {
        // main is null when setUp failed before the activity was built.
        if (main != null) {
            main.pause().stop().destroy();
        }
        System.clearProperty("api.host");
        tv.stop();
        cloud.stop();
    }

    private ConfirmDialog dialog(String tag) {
        return (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The TV helper on the beta channel: OK asks it to go back, and the helper's "success" is told. */
    @Test
    public void betaTvIsMovedBack() throws Exception {
        tv.sendText("{\"is_changxian\":true,\"changxian_name\":\"beta\"}");
        // Each channel name opens its own dialog tag: "checkCxUpdate" for a beta channel,
        // "backDialog" for "back".
        await(() -> dialog("checkCxUpdate") != null);
        assertTrue(ChangxianSettings.sending);

        // OK must send assignchannelupdate with channel=back.
        dialog("checkCxUpdate").listener.onOk();
        assertEquals("back", tv.nextRequest("assignchannelupdate", 5000).params.get("channel"));
        await(() -> activity.getString(R.string.cx_dialog_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ChangxianSettings.sending);
    }

    /** The TV helper already back on the standard channel: "Don't remind me" keeps later texts quiet. */
    @Test
    public void backTvTellsOnceUnlessDismissed() throws Exception {
        tv.sendText("{\"is_changxian\":true,\"changxian_name\":\"back\"}");
        await(() -> dialog("backDialog") != null);
        // onCancel is the "Don't remind me" button. It stores dontremindtvupdatecx, which silences
        // later "back" texts.
        dialog("backDialog").listener.onCancel();
        assertTrue(PreferenceHelper.getPreferenceBoolean(activity, "dontremindtvupdatecx", false));
        dialog("backDialog").dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        tv.sendText("{\"is_changxian\":true,\"changxian_name\":\"back\"}");
        // The text arrives on a socket thread. Both virtual looper time and real time pass before
        // idling again, so a dialog that was going to appear would have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("backDialog"));
        // Nothing arriving within 200 ms means no channel change was asked for.
        assertNull(tv.nextRequest("assignchannelupdate", 200));
    }
}
