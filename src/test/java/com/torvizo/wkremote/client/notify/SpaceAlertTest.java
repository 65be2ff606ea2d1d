package com.torvizo.wkremote.client.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The TV storage alert against the TV stand-in (?action=getconfig): under 100 MB free a
 * notification is posted whose tap runs the clean-cache flow of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class SpaceAlertTest {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;
    private TvStandIn tv;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        tv = TvStandIn.start();
        TvStandIn.loopbackWifi();
        DeviceInfo device = DeviceInfo.create(tv.address());
        device.type = 1;
        device.port = TvStandIn.HTTP_PORT;
        device.version = TvStandIn.VERSION;
        device.name = TvStandIn.NAME;
        device.serverInfo = new ServerInfo();
        device.serverInfo.product = TvStandIn.PRODUCT;
        device.serverInfo.model = TvStandIn.MODEL;
        device.serverInfo.hostName = TvStandIn.HOSTNAME;
        UdpClient.setCurrentDevice(device);
        app = RuntimeEnvironment.getApplication();
        // as the main screen does at its start: no reply of an earlier test is replayed
        CachedHttpClient.getInstance().cache.clear();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        System.clearProperty("api.host");
        tv.stop();
        cloud.stop();
    }

    private boolean asked(String action) {
        return tv.requests().stream().anyMatch(r -> action.equals(r.action));
    }

    /** 3 s after a TV is chosen on the main screen; low space is told once a week at most. */
    @Test
    public void lowSpaceAlertOpensCleanCache() throws Exception {
        // 50 MB free: 50 << 20 is 52,428,800 bytes, under the 100 MB line.
        tv.freeBytes = 50L << 20;
        MainActivity2 activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        // The chooser may come after other started screens. Those are skipped, and its intent is
        // answered as a selection.
        activity.onClick(null);
        Intent select;
        do {
            select = shadowOf(activity).getNextStartedActivity();
        } while (!select.getComponent().getClassName().equals(DeviceFragmentActivity.class.getName()));
        shadowOf(activity).receiveResult(select, DeviceFragmentActivity.RESULT_DEVICE_SELECTED, null);
        // The alert is posted only after the 3 s delay and the TV's config reply, so the test
        // waits for notification 1604.
        await(() -> shadowOf(notifications).getNotification(1604) != null);
        Notification alert = shadowOf(notifications).getNotification(1604);
        assertEquals(SpaceResponseHandler.CHANNEL_ID, alert.getChannelId());
        assertNotNull(notifications.getNotificationChannel(SpaceResponseHandler.CHANNEL_ID));
        assertEquals(TvStandIn.NAME + ": storage is almost full", alert.extras.getString(Notification.EXTRA_TITLE));
        // The alert's PendingIntent must be immutable.
        assertTrue((shadowOf(alert.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // the tap brings the (singleTask) main screen back with the alert's extra: the TV is told to clean its cache
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainActivity2.class.getName(), tap.getComponent().getClassName());
        // A singleTask screen gets the alert's intent as a new intent on the running instance, so
        // the test pauses, delivers the intent and resumes.
        main.pause().newIntent(tap).resume();
        await(() -> asked("clean_cache"));

        // Takes the getconfig from the first check, with no wait, so that only a new request can
        // satisfy the check at the end.
        assertNotNull(tv.nextRequest("getconfig", 0));
        // Emptied again so that a cached reply can't answer this check. No request then can only
        // come from the once-a-week rule.
        CachedHttpClient.getInstance().cache.clear();
        new SpaceMonitor(app).check();
        // Within the week the second check does not even ask the TV. One second is waited to be
        // sure.
        assertNull(tv.nextRequest("getconfig", 1000));
    }

    @Test
    public void enoughSpaceStaysQuiet() throws Exception {
        new SpaceMonitor(app).check();
        await(() -> asked("getconfig"));
        // Ten rounds, about 1 s on the looper's clock and 0.5 s in real time. This lets the reply
        // land and its handler run before the notification is looked for.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNull(shadowOf(notifications).getNotification(1604));
    }
}
