/*
 * Opens SettingsActivity under MyApp and taps its preference rows as a user would, then checks the
 * stored values and the services each switch drives. setUp drops the NotificationHelper and
 * ScreenLockManager singletons so each test gets instances made for its own application, and
 * registers a real NotificationService so binds from the app connect to it. open() builds the
 * activity, and tap() clicks the row whose adapter item is the preference. tearDown stops the
 * activity if it was opened and turns off the notification remote and screen lock.
 */
package com.torvizo.wkremote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.widget.ListView;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.SettingApi;
import com.torvizo.wkremote.client.lockscreen.ScreenLockManager;
import com.torvizo.wkremote.client.notify.NotificationHelper;
import com.torvizo.wkremote.client.notify.NotificationService;
import com.torvizo.wkremote.client.widget.ListPreferenceActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudStandIn;

/** The settings screen the drawer opens: its switches and the live and video source rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class SettingsActivityTest {

    private Application app;
    private NotificationService service;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without the reset, an instance from an earlier test would keep its state and its old
        // application.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenLockManager.class, "instance", null);
        // the system's part: binding gives the service's own binder
        service = Robolectric.buildService(NotificationService.class).create().get();
        // Any bind to NotificationService gets this service's own binder, so its shadow records
        // foreground start and stop.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only tests that called open() have a controller.
            controller.pause().stop().destroy();
        }
        NotificationHelper.getInstance(app).stop();
        ScreenLockManager.getInstance(app).disableScreenLock();
    }

    private void open() {
        settings = (controller = Robolectric.buildActivity(SettingsActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of this preference in the settings list. */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by identity with the Preference object, which is how the adapter's rows hold
            // them.
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no row holds the preference, such as a key that is not on this screen.
        throw new AssertionError("no row " + key);
    }

    /** Each switch flips the value its reader reads from the "preference" file, from the reader's default. */
    @Test
    public void switchesWriteTheKeysTheirReadersRead() {
        open();
        String[] keys = {"switchpushmsg", "switchscreenlocktag", "switchnotificationcontrol", "switchspacetag",
                "shakeback", "managevolume", "intenttohome", "startappandintent", "switchspeedball"};
        // Parallel to keys: each entry is the default its reader passes for the key at the same
        // index, so after one tap the stored value must be the opposite. For example, shakeback
        // reads true by default and false after the tap.
        boolean[] readerDefaults = {true, false, true, true, true, true, false, false, false};
        for (int i = 0; i < keys.length; i++) {
            tap(keys[i]);
            assertEquals(keys[i], !readerDefaults[i], PreferenceHelper.getPreferenceBoolean(app, keys[i], readerDefaults[i]));
        }
    }

    /**
     * The notification remote goes down and comes back up (asking to post notifications) with its
     * switch; the lock-screen remote takes and gives back its wake lock with its switch.
     */
    @Test
    public void notificationAndLockScreenFollowTheirSwitches() {
        NotificationHelper helper = NotificationHelper.getInstance(app);
        // Started before the screen opens, so the receiver is up and the first tap turns it off.
        helper.start();
        open();
        assertNotNull(helper.receiver);

        tap("switchnotificationcontrol");
        assertNull(helper.receiver);
        assertTrue(shadowOf(service).isForegroundStopped());
        tap("switchnotificationcontrol");
        // Turning the switch back on asks for the post-notifications permission as it restarts the
        // remote.
        assertTrue(Arrays.asList(shadowOf(settings).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        assertNotNull(helper.receiver);
        assertFalse(shadowOf(service).isForegroundStopped());

        tap("switchscreenlocktag");
        // This is the lock taken by the first tap, and the second tap releases the same object.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        tap("switchscreenlocktag");
        assertFalse(wakeLock.isHeld());
    }

    /**
     * The live and video source rows open the list on the current source; a pick saves the
     * source's key, which the row then names.
     */
    @Test
    public void sourceRowsOpenTheListAndThePickIsSaved() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        try {
            System.setProperty("api.host", cloud.url());
            RemoteConfig config = RemoteConfig.getInstance();
            // The assignment inside the argument gives RemoteConfig the application as its context
            // before SettingApi is made with it.
            SettingApi.getInstance(config.context = app);
            SettingApi.init(new ApiBase.JsonCallbackHandler(config.callback));
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for the cloud configuration to load, using two video channels as
            // the sign. On timeout the loop just ends and the checks below fail.
            while (config.getVideoChannels().size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            open();
            // the cloud's live sources are dsj (DSJ Live, its default) and vst (VST Live)
            tap("live_channel");
            Intent live = shadowOf(settings).getNextStartedActivity();
            assertEquals(ListPreferenceActivity.class.getName(), live.getComponent().getClassName());
            assertEquals("live_channel", live.getStringExtra("key"));
            // Position 0 is the default live source, the one checked when nothing has been picked.
            assertEquals(0, live.getIntExtra("checkedPosition", -1));
            ListPreferenceActivity list = Robolectric.buildActivity(ListPreferenceActivity.class, live).setup().get();
            // Picking row 1 in the list screen stores that source's key in RemoteConfig.
            shadowOf((ListView) list.findViewById(R.id.lv_preference)).performItemClick(1);
            assertEquals("vst", config.getLiveChannelName());

            // Pause and resume make the screen reread the summary of the source row.
            controller.pause().resume();
            assertEquals("VST Live", settings.findPreference("live_channel").getSummary());
            tap("live_channel");
            assertEquals(1, shadowOf(settings).getNextStartedActivity().getIntExtra("checkedPosition", -1));
            tap("video_channel");
            assertEquals("video_channel", shadowOf(settings).getNextStartedActivity().getStringExtra("key"));
        } finally {
            System.clearProperty("api.host");
            cloud.stop();
        }
    }
}
