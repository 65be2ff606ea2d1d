package com.torvizo.wkremote.client.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torvizo.wkremote.client.Control.gamepad.GamePadView;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.manager.UdpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.TvStandIn;

/**
 * The fixed landscape size and density give the pad the same pixel width and height on every run,
 * so the fraction-based touch points below land on the same controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class GamePadModeActivityTest {

    private TvStandIn tv;
    private GamePadModeActivity activity;
    private GamePadView pad;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(tv.address()));
        // made on the main thread at start, as MyApp does; the stick sends from its own thread
        UdpClient.getInstance();
        activity = Robolectric.buildActivity(GamePadModeActivity.class).setup().get();
        // Relies on the activity's content view having the GamePadView as its first child.
        pad = (GamePadView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric makes no real surface, so the callback is called by hand; tearDown pairs it
        // with surfaceDestroyed.
        pad.surfaceCreated(pad.getHolder());
    }

    @After
    public void tearDown() {
        pad.surfaceDestroyed(pad.getHolder());
        tv.stop();
    }

    /** A touch on button A sends KEYCODE_BUTTON_A to the TV. */
    @Test
    public void buttonSendsItsKey() throws Exception {
        // Touches 10 px right of and below the point at those fractions of the pad's width and
        // height, inside the A button.
        touch(MotionEvent.ACTION_DOWN, 0.7140625f * pad.getWidth() + 10, 0.5708333f * pad.getHeight() + 10);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, tv.nextPacket(2081, 3000).param1);
    }

    /** Holding the stick to the left repeats DPAD_LEFT, with no key 0 for the direction it left. */
    @Test
    public void stickRepeatsItsDirection() throws Exception {
        // x = 10 is at the pad's left edge. Only a down is sent, so the stick stays held and the
        // second read sees the repeat.
        touch(MotionEvent.ACTION_DOWN, 10, 0.33194444f * pad.getHeight() + 120);
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, tv.nextPacket(2081, 3000).param1);
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, tv.nextPacket(2081, 3000).param1);
    }

    /** The back icon closes the game pad. */
    @Test
    public void backIconClosesThePad() {
        touch(MotionEvent.ACTION_DOWN, 0.0234475f * pad.getWidth() + 10, 0.0416666f * pad.getHeight() + 10);
        assertTrue(activity.isFinishing());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with meta state 0. The event goes straight
        // to onTouchEvent, not through dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.onTouchEvent(e);
        e.recycle();
    }
}
