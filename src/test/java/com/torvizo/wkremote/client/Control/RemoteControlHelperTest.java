package com.torvizo.wkremote.client.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.torvizo.wkremote.client.R;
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
public class RemoteControlHelperTest {

    private TvStandIn tv;
    private FragmentActivity activity;
    private RemoteControlHelper helper;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(tv.address()));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        helper = RemoteControlHelper.getInstance(activity);
        helper.stop();
    }

    @After
    public void tearDown() {
        RemoteControlHelper.getInstance(activity).stop();
        tv.stop();
    }

    /** The small button opens the mini remote, whose d-pad and keys reach the TV. */
    @Test
    public void openedMiniRemoteSendsKeys() throws Exception {
        RemoteControlHelper.getInstance(activity).start();
        click(R.id.floating_control_open);
        // Clicking the small button shows the pad inside the same floating view.
        assertEquals(View.VISIBLE, helper.view.findViewById(R.id.floating_control_pad).getVisibility());
        MultiNavigationButton navigator = (MultiNavigationButton) helper.view.findViewById(R.id.floating_control_navigator);
        navigator.setPressed(2);
        navigator.performClick();
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, tv.nextPacket(2081, 3000).param1);
        click(R.id.floating_control_back);
        assertEquals(KeyEvent.KEYCODE_BACK, tv.nextPacket(2081, 3000).param1);
    }

    /** Pause hides it and resume brings it back while started; after stop, resume shows nothing. */
    @Test
    public void pauseKeepsItStartedAndStopEndsIt() {
        RemoteControlHelper.getInstance(activity).start();
        // Runs the posted work that attaches the floating view to its window.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.view.isAttachedToWindow());
        RemoteControlHelper.getInstance(activity).onPause();
        // Pause drops the view field entirely rather than only hiding it.
        assertNull(helper.view);
        RemoteControlHelper.getInstance(activity).onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.view.isAttachedToWindow());
        RemoteControlHelper.getInstance(activity).stop();
        // Once stopped, resume has nothing to bring back.
        RemoteControlHelper.getInstance(activity).onResume();
        assertNull(helper.view);
    }

    /** showControl opens it at once, and the back key closes it to the small button. */
    @Test
    public void backKeyClosesTheOpenedPad() {
        RemoteControlHelper.getInstance(activity).showControl();
        assertEquals(View.VISIBLE, helper.view.findViewById(R.id.floating_control_pad).getVisibility());
        // Only the key-up is dispatched, and that alone collapses the pad.
        helper.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, helper.view.findViewById(R.id.floating_control_pad).getVisibility());
        assertEquals(View.VISIBLE, helper.view.findViewById(R.id.floating_control_open).getVisibility());
    }

    private void click(int id) {
        helper.view.findViewById(id).performClick();
        // Clicks may post their work to the main thread; idling runs it before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
