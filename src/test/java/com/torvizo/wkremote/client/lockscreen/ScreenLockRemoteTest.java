/*
 * Robolectric tests for ScreenLockManager against a TvStandIn. setUp makes the TV server the
 * current device, turns the switchscreenlocktag setting on and resets the manager's static
 * instance field, so each test gets a new manager for this test's Application. screenOff
 * broadcasts ACTION_SCREEN_OFF, drains the main looper and returns the next activity started, or
 * null. tearDown disables the lock before stopping the TV server.
 */
package com.torvizo.wkremote.client.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockRemoteTest {

    private TvStandIn tv;
    private Application app;
    private ScreenLockManager manager;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(tv.address()));
        app = RuntimeEnvironment.getApplication();
        // commit writes the setting synchronously, so it is in place before the manager is
        // created.
        app.getSharedPreferences("preference", 0).edit().putBoolean("switchscreenlocktag", true).commit();
        // The static singleton otherwise carries over from an earlier test, still bound to that
        // test's Application.
        ReflectionHelpers.setStaticField(ScreenLockManager.class, "instance", null);
        manager = ScreenLockManager.getInstance(app);
    }

    @After
    public void tearDown() {
        manager.disableScreenLock();
        tv.stop();
    }

    /** With the setting on, the screen going off opens the lock-screen remote, whose keys reach the TV. */
    @Test
    public void screenOffOpensTheRemote() throws Exception {
        manager.enableScreenLock();
        Intent started = screenOff();
        // The screen-off broadcast started ScreenLockControl.
        assertEquals(ScreenLockControl.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent that was actually started, so it sees the same
        // component and extras.
        ScreenLockControl page = Robolectric.buildActivity(ScreenLockControl.class, started).setup().get();
        page.findViewById(R.id.volume_up).performClick();
        // Waits up to 3000 for a 2081 packet from the phone and compares its param1 with the
        // volume-up key code.
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, tv.nextPacket(2081, 3000).param1);
    }

    /** Turning the setting off while locked gives back the wake lock and the keyguard. */
    @Test
    public void settingOffReleasesTheLock() {
        manager.enableScreenLock();
        // enableScreenLock created and acquired this wake lock, so it is the latest one
        // Robolectric recorded.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // keyguardLock is a private field of the manager, so it is read by reflection.
        KeyguardManager.KeyguardLock keyguardLock = ReflectionHelpers.getField(manager, "keyguardLock");
        assertTrue(wakeLock.isHeld());
        assertFalse(shadowOf(keyguardLock).isEnabled());
        app.getSharedPreferences("preference", 0).edit().putBoolean("switchscreenlocktag", false).commit();
        // The same enableScreenLock call, with the setting now off, releases the wake lock and
        // re-enables the keyguard.
        manager.enableScreenLock();
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(keyguardLock).isEnabled());
        // With the setting off, turning the screen off starts no activity.
        assertNull(screenOff());
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Started activities queue in order, and this removes the head of that queue.
        return shadowOf(app).getNextStartedActivity();
    }
}
