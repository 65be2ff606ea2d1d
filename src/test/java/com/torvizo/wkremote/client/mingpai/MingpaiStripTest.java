package com.torvizo.wkremote.client.mingpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.mingpai.card.MingpaiCard;
import com.torvizo.wkremote.client.tucao.WuKongWebView;
import com.torvizo.wkremote.client.video.VideoPlayerControlActivity;
import com.torvizo.wkremote.client.video.player.VideoControlInfo;
import com.torvizo.wkremote.client.video.player.VideoHistory;
import com.torvizo.wkremote.client.widget.AutoFlipView;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The name-card strip of the main screen, against the cloud stand-in (/mingpai/show,
 * /mingpai/remind) and the TV stand-in (its foreground app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class MingpaiStripTest {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;
    private TvStandIn tv;
    private MainActivity2 activity;
    private final MingpaiManager manager = MingpaiManager.getInstance();

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Cleared before the servers stop, so that nothing is left pointing at a closed port.
        System.clearProperty("api.host");
        if (tv != null) {
            tv.stop();
        }
        cloud.stop();
    }

    /** The card of this type in the strip, or null. */
    private MingpaiCard card(int type) {
        // The manager is a singleton, so its items can hold cards from whatever the app did before
        // this test.
        for (MingpaiCard card : manager.items) {
            if (card.getType() == type) {
                return card;
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent intent;
        // Other screens may have been started first, so their intents are consumed and skipped.
        // The result is null once none is left, and the skipped intents are gone for later calls.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    private DeviceInfo box(InetAddress address, int version) {
        DeviceInfo device = DeviceInfo.create(address);
        device.port = TvStandIn.HTTP_PORT;
        device.version = version;
        device.name = TvStandIn.NAME;
        device.serverInfo = new ServerInfo();
        device.serverInfo.hostName = TvStandIn.HOSTNAME;
        device.serverInfo.model = TvStandIn.MODEL;
        // Also made the app's current device. Every test that calls this sets up the box before
        // the main screen is built.
        UdpClient.setCurrentDevice(device);
        return device;
    }

    /** The strip shows the cloud's pushes; a tap opens the page and counts against "clicks". */
    @Test
    public void pushCardsFromTheCloud() throws Exception {
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        // The cards arrive from the cloud off the main thread, so the test waits for both instead
        // of reading them at once.
        await(() -> card(1) != null && card(2) != null);
        AutoFlipView strip = manager.viewRef.get();
        assertSame(activity.findViewById(R.id.mingpai_container), strip.getParent());
        // One child view per card, and this must still hold after the cards are removed below.
        assertEquals(manager.items.size(), strip.getChildCount());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.mingpai_height), strip.getLayoutParams().height);

        View live = card(2).getView();
        assertEquals("Basketball live on CCTV-5 at 21:00", text(live, R.id.mingpai_context_text));
        assertEquals("Live", text(live, R.id.mingpai_left_text));
        // "clicks": 1, so the first tap uses the push up
        live.performClick();
        assertEquals(cloud.url() + "/page/live-tonight", started(WuKongWebView.class).getStringExtra("website"));
        // With one click allowed, the tap both opens the page and takes the card off the strip.
        assertNull(card(2));
        // "rightaction": "back" closes the other one
        card(1).getView().findViewById(R.id.mingpai_right_text).performClick();
        assertNull(card(1));
        // The strip's views follow the list after a removal, and are not only the list's.
        assertEquals(manager.items.size(), strip.getChildCount());
    }

    /** 3 s after a TV is chosen the cloud is asked for a reminder: an old helper gets the update notice. */
    @Test
    public void remindCardForAnOldHelper() throws Exception {
        // a box whose helper (150) is older than the cloud's (170); nothing answers at its address
        box(InetAddress.getByName("127.0.0.3"), 150);
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        // A null view opens the device chooser. The result is then fed back as if a TV had been
        // picked.
        activity.onClick(null);
        shadowOf(activity).receiveResult(started(DeviceFragmentActivity.class), DeviceFragmentActivity.RESULT_DEVICE_SELECTED, null);

        // Moves the main looper's clock over the 3 s delay, so that the reminder request goes out
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The reply comes over the network, so the card is waited for and not read right after the
        // idle.
        await(() -> card(275) != null);
        View remind = card(275).getView();
        assertEquals("TV helper 170 is out: update it on the TV box", text(remind, R.id.mingpai_context_text));
        remind.performClick();
        assertEquals(cloud.url() + "/page/helper-update", started(WuKongWebView.class).getStringExtra("website"));
    }

    /** The app in the TV's foreground (its 2099 message) is named on the dog-tag card. */
    @Test
    public void dogtagCardNamesTheTvApp() throws Exception {
        tv = TvStandIn.start();
        TvStandIn.loopbackWifi();
        box(tv.address(), TvStandIn.VERSION);
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        UdpClient.getInstance().connect(tv.address(), activity);
        tv.nextPacket(2073, 3000);

        tv.sendForegroundApp("Harbour Lights", "com.example.tv", "1.0", 1);
        await(() -> card(273) != null);
        assertEquals("On the TV now: Harbour Lights", text(card(273).getView(), R.id.mingpai_context_text));
    }

    /** A video this phone started on the TV gets a card that opens its control panel. */
    @Test
    public void videoCardOpensTheControlPanel() throws Exception {
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        VideoControlInfo video = new VideoControlInfo();
        video.playState = 1;
        video.videoId = "v100";
        video.title = "Harbour Lights 3";
        // No wait follows: the video card is expected to exist as soon as this call returns.
        VideoHistory.getInstance().onPlaying(video);

        View page = card(272).getView();
        assertEquals("Harbour Lights 3", text(page, R.id.mingpai_context_text));
        page.performClick();
        assertEquals("v100", started(VideoPlayerControlActivity.class).getStringExtra("INTENT_KEY_VID"));
    }
}
