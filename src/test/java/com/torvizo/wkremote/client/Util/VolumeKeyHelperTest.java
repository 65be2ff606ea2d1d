/*
 * Checks that a volume key pressed in FragmentHostActivity is sent to the current TV, and that
 * turning off the "managevolume" preference keeps the key on the phone. Each test starts a
 * TvStandIn, makes its address the DeviceManager's current device and only then builds the
 * activity. tearDown stops the server so the next test can start a fresh one.
 */
package com.torvizo.wkremote.client.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.activity.FragmentHostActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeyHelperTest {

    private TvStandIn tv;
    private FragmentHostActivity activity;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        // Set before the activity is built, so the key handling finds this TV as its target.
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(tv.address()));
        activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** The phone's volume key is taken from the phone and sent to the TV. */
    @Test
    public void volumeKeyReachesTheTv() throws Exception {
        // A true result from dispatchKeyEvent means the activity consumed the key, so the system
        // does not also change the phone's volume.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, tv.nextPacket(2081, 3000).param1);
    }

    /** With the setting "managevolume" off the key stays with the phone. */
    @Test
    public void settingOffLeavesVolumeToThePhone() throws Exception {
        PreferenceHelper.setPreferenceBoolean(activity, "managevolume", false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // nextPacket gives null when no matching packet arrives, which is the expected result when
        // the key stays on the phone.
        assertNull(tv.nextPacket(2081, 500));
    }
}
