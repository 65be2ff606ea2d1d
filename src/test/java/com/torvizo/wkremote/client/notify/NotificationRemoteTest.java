package com.torvizo.wkremote.client.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationRemoteTest {

    private TvStandIn tv;
    private Application app;
    private NotificationHelper helper;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(tv.address()));
        app = RuntimeEnvironment.getApplication();
        // Drops the singleton of an earlier test, so that start() below runs on a helper made for
        // this application.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        helper = NotificationHelper.getInstance(app);
        // the system's part: binding gives the service's own binder
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Robolectric does not start a bound service by itself. This hands the service's own
        // binder to every bindService for it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Takes the remote down again, so that the next test's helper starts from nothing.
        helper.stop();
        tv.stop();
    }

    /**
     * A notification button sends its key to the TV; the body opens the main screen. (Robolectric
     * keeps the Intent object of a PendingIntent instead of a copy, and the five buttons share one
     * Intent, so here only the last-made button, volume down, keeps its own key.)
     */
    @Test
    public void notificationButtonReachesTheTv() throws Exception {
        helper.start();
        Notification notification = tap(R.id.btn_volumn_down);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, tv.nextPacket(2081, 3000).param1);
        assertEquals(NotificationHelper.CHANNEL_ID, notification.getChannelId());
        assertEquals(MainActivity2.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The main screen calls start() again on each new intent; a tap still sends one key. */
    @Test
    public void secondStartSendsEachKeyOnce() throws Exception {
        helper.start();
        // A second start() must not leave a second receiver. The 500 ms check below would then see
        // the key twice.
        helper.start();
        tap(R.id.btn_volumn_down);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, tv.nextPacket(2081, 3000).param1);
        // No second key packet within 500 ms.
        assertNull(tv.nextPacket(2081, 500));
    }

    /** With the setting "switchnotificationcontrol" off, start() puts nothing up. */
    @Test
    public void settingOffKeepsTheRemoteDown() {
        app.getSharedPreferences("preference", 0).edit().putBoolean("switchnotificationcontrol", false).commit();
        helper.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the service is started nor the receiver made while the setting is off.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(helper.receiver);
    }

    private Notification tap(int id) {
        // Lets start()'s posted work run, so that the service is in the foreground with its
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(helper.service).getLastForegroundNotification();
        // The notification's RemoteViews are built into a throwaway parent, so that the real
        // button view can be clicked.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        // The click goes through a broadcast, so the looper runs again before any packet is read.
        shadowOf(Looper.getMainLooper()).idle();
        return notification;
    }
}
