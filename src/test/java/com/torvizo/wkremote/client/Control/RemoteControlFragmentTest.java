package com.torvizo.wkremote.client.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.TvInputActivity;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.widget.ActionPopup;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlFragmentTest {

    private TvStandIn tv;
    private FragmentActivity activity;
    private RemoteControlFragment remote;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        DeviceInfo device = DeviceInfo.create(tv.address());
        device.port = TvStandIn.HTTP_PORT;
        device.version = TvStandIn.VERSION;
        DeviceManager.getInstance().setCurrentDevice(device);
        // as MainActivity2.refreshCurrentDevice stores the screen size
        ControlManager.getInstance().pendingState = 1280;
        // The height to go with the 1280 width; the mouse test's expected distance depends on that
        // width.
        ControlManager.getInstance().lastCode = 720;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        remote = new RemoteControlFragment();
        // commit is asynchronous, and the idle that follows runs it so the fragment's views exist
        // before find.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, remote).commit();
        idle();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** The d-pad mode sends the key of the pressed zone; a long press repeats it until release. */
    @Test
    public void dpadSendsZoneKeyAndRepeatsWhileHeld() throws Exception {
        MultiNavigationButton navigator = (MultiNavigationButton) find(R.id.remote_navigator);
        // Zone 5 is the centre; these tests also show 1 as up and 3 as left.
        navigator.setPressed(5);
        navigator.performClick();
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, tv.nextPacket(2081, 3000).param1);

        navigator.setPressed(1);
        // The View pressed flag is what the repeat follows here: clearing it below is what stops
        // the packets.
        navigator.setPressed(true);
        navigator.performLongClick();
        // Moves the main looper's clock on so the long press's scheduled repeats run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        for (int i = 0; i < 3; i++) {
            assertEquals(KeyEvent.KEYCODE_DPAD_UP, tv.nextPacket(2081, 3000).param1);
        }
        navigator.setPressed(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After release and another 500 ms, nothing arrives within a 300 ms wait, so the repeating
        // has stopped.
        assertNull(tv.nextPacket(2081, 300));
    }

    /** The d-pad's button row sends its key and vibrates 50 ms (setting "shakeback", on by default). */
    @Test
    public void buttonRowSendsKeyAndVibrates() throws Exception {
        find(R.id.dpad_volume_up).performClick();
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, tv.nextPacket(2081, 3000).param1);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // getMilliseconds gives the duration of the last vibrate call.
        assertEquals(50, vibrator.getMilliseconds());
    }

    /** Touch pad mode: a fling to the right sends DPAD_RIGHT; its home button sends HOME. */
    @Test
    public void touchPadSendsFlingAndButtonKeys() throws Exception {
        pick(R.string.dpad_touch);
        View pad = find(R.id.touch_pad);
        long t = SystemClock.uptimeMillis();
        // All four events share one down time, as one gesture. Moving 250 px to the right within
        // 30 ms at a fixed y makes a fast horizontal fling.
        touch(pad, t, MotionEvent.ACTION_DOWN, 50, 200, t);
        touch(pad, t, MotionEvent.ACTION_MOVE, 150, 200, t + 10);
        touch(pad, t, MotionEvent.ACTION_MOVE, 250, 200, t + 20);
        touch(pad, t, MotionEvent.ACTION_UP, 300, 200, t + 30);
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, tv.nextPacket(2081, 3000).param1);

        find(R.id.home).performClick();
        assertEquals(KeyEvent.KEYCODE_HOME, tv.nextPacket(2081, 3000).param1);
    }

    /** Mouse mode: a drag moves the cursor by the scaled distance (2088), a tap clicks once (2089). */
    @Test
    public void mousePadMovesAndClicksOnce() throws Exception {
        pick(R.string.touch_mouse);
        View pad = find(R.id.touch_pad);
        long t = SystemClock.uptimeMillis();
        touch(pad, t, MotionEvent.ACTION_DOWN, 100, 100, t);
        touch(pad, t, MotionEvent.ACTION_MOVE, 160, 100, t + 20);
        touch(pad, t, MotionEvent.ACTION_MOVE, 220, 100, t + 40);
        touch(pad, t, MotionEvent.ACTION_UP, 220, 100, t + 60);
        // The first 2088 packet carries the first 60 px step, not the whole 120 px drag; its
        // floats travel as int bits.
        TvStandIn.Packet move = tv.nextPacket(2088, 3000);
        // 60 px to the right on a 1280-wide screen, divided by 1.5
        assertEquals(40f, Float.intBitsToFloat(move.param1), 0.01f);
        // param2 is the vertical part, which is zero since y never changes.
        assertEquals(0f, Float.intBitsToFloat(move.param2), 0.01f);

        // The tap starts 1 s after the drag's down, so its times are kept apart from the drag.
        long t2 = t + 1000;
        touch(pad, t2, MotionEvent.ACTION_DOWN, 200, 200, t2);
        touch(pad, t2, MotionEvent.ACTION_UP, 200, 200, t2 + 50);
        assertNotNull(tv.nextPacket(2089, 3000));
        // A second click within 300 ms would mean the tap was taken twice.
        assertNull(tv.nextPacket(2089, 300));
    }

    /** One-hand mode opens in edit mode; cancel puts the moved pad back, done keeps it and keys work. */
    @Test
    public void singleHandEditsThePadAndSendsKeys() throws Exception {
        pick(R.string.single_hand_control);
        View layout = find(R.id.single_hand_layout);
        View frame = find(R.id.remote_dpad_frame);
        assertEquals(View.VISIBLE, layout.getVisibility());
        int left = ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin;
        View move = find(R.id.move);
        long t = SystemClock.uptimeMillis();
        touch(move, t, MotionEvent.ACTION_DOWN, 10, 10, t);
        touch(move, t, MotionEvent.ACTION_MOVE, 40, 10, t + 20);
        // A 30 px drag on the move handle shifts the frame's left margin by the same 30 px.
        assertEquals(left + 30, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin);
        find(R.id.cancel).performClick();
        // Cancel restores the margin saved when edit mode opened.
        assertEquals(left, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin);
        assertEquals(View.INVISIBLE, layout.getVisibility());

        // Opening one-hand mode again re-enters edit mode; done closes it and leaves the pad
        // usable.
        pick(R.string.single_hand_control);
        find(R.id.single_hand_edit_done).performClick();
        assertEquals(View.INVISIBLE, layout.getVisibility());
        MultiNavigationButton navigator = (MultiNavigationButton) find(R.id.remote_navigator);
        navigator.setPressed(3);
        navigator.performClick();
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, tv.nextPacket(2081, 3000).param1);
    }

    /** Keyboard mode opens the input screen with the helper version and keeps the current mode. */
    @Test
    public void keyboardModeOpensInputScreen() {
        pick(R.string.keyboard_control);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvInputActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TvStandIn.VERSION, started.getIntExtra("version", 0));
        // Picking keyboard launches the input screen without making keyboard the current mode.
        assertEquals(R.string.dpad_control, remote.getCurrentMode());
    }

    /** The voice button asks the speech recognizer; the phrase is typed into the TV. */
    @Test
    public void voicePhraseReachesInputAction() throws Exception {
        find(R.id.dpad_voice).performClick();
        // The recognizer is started for a result. receiveResult hands back the phrase as if the
        // recognizer had answered.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("news channel")));
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, result);
        assertEquals("news channel", tv.nextRequest("input", 5000).params.get("message"));
    }

    /** With the speed ball shown, a tap on it cleans the TV, also after the ball has been animating. */
    @Test
    public void speedballCleansTheTv() throws Exception {
        // Written before the pick so the mode switch finds the speed ball switch on.
        activity.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("switchspeedball", true).commit();
        pick(R.string.dpad_touch);
        assertEquals(View.VISIBLE, find(R.id.include_bottom_speedball).getVisibility());
        // Two seconds on the looper clock let the ball's animation run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        find(R.id.water_wave_ball).performClick();
        assertEquals("false", tv.nextRequest("clean", 5000).params.get("qihu"));
    }

    /** Picks a mode the way the action-bar popup does: a click on that row. */
    private void pick(int mode) {
        // The adapter's rows follow MainActivity2.menuTitles, so the row index found below is the
        // one the real popup would use.
        ActionPopup popup = new ActionPopup(activity, new MenuRows(), activity.findViewById(android.R.id.content));
        popup.listener = remote;
        popup.show();
        int row = 0;
        // Scans for the mode's row; a mode not in menuTitles runs off the end of the array.
        while (MainActivity2.menuTitles[row] != mode) {
            row++;
        }
        // Passes the mode string as the id, matching MenuRows.getItemId for that row.
        popup.onItemClick(null, null, row, mode);
        idle();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private static void touch(View view, long downTime, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        // Uses dispatchTouchEvent rather than onTouchEvent, so touch listeners on the view and its
        // children see the events as they would on a device.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of MainActivity2's menu: one per mode, the mode's string as the id. */
    private final class MenuRows extends BaseAdapter {
        @Override
        public int getCount() {
            return MainActivity2.menuTitles.length;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no item object; each row is known by its position and id.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The id is the mode's string resource id, which is the value the fragment's listener
            // is handed.
            return MainActivity2.menuTitles[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A new TextView on each call; the view passed in for reuse is ignored.
            TextView text = new TextView(activity);
            text.setText(MainActivity2.menuTitles[i]);
            return text;
        }
    }
}
