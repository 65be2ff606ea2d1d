/*
 * Presents a touchpad that drives a remote cursor, plus shortcut buttons and a speedball widget.
 * Touches on the pad go to a GestureDetectorCompat with CursorGestureListener, which swaps the
 * cursor image on press. It turns taps into clicks and drags into cursor moves, through the
 * current ControlBase once it has started or, for moves, over UdpClient. All buttons share one
 * MousePadClickListener. While resumed, the fragment listens on the EventBus: StorageInfo
 * heartbeats and MemoryCleanEvents update the widget and the shared storageInfo in
 * AppUpdateSettings.
 */
package com.torvizo.wkremote.client.Control;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.torvizo.diag.StorageInfo;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControlBase;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.model.MemoryCleanEvent;
import com.torvizo.wkremote.client.widget.SpeedballWidget;

public final class MousePadFragment extends BaseFragment implements View.OnTouchListener {
    /**
     * Built in onCreate, before onCreateView wires the pad to onTouch, so it exists when the first
     * touch arrives.
     */
    private GestureDetectorCompat gestureDetector;
    private TouchPadView touchPadView;
    private Drawable cursorDrawable;
    private Drawable cursorPressedDrawable;
    private View.OnClickListener clickListener = new MousePadClickListener(this);
    private View speedballBottomView;
    private View speedballOffView;
    private View homeView;
    private SpeedballWidget speedballWidget;
    /**
     * Last heartbeat received. onPause writes it back to AppUpdateSettings, so it stays null if
     * none arrived.
     */
    private StorageInfo lastHeartBeat;
    /**
     * Package-visible so MousePadClickListener can tell whether the fragment is in the foreground.
     */
    boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        final GestureDetector.OnGestureListener listener = new CursorGestureListener();
        gestureDetector = new GestureDetectorCompat(context, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_touchpad, container, false);

        touchPadView = (TouchPadView) root.findViewById(R.id.touch_pad);
        touchPadView.setClickable(true);
        touchPadView.setOnTouchListener(this);
        // Both cursor images are loaded once here, and CursorGestureListener switches between them
        // without reloading.
        cursorDrawable = getResources().getDrawable(R.drawable.cursor_mouse);
        cursorPressedDrawable = getResources().getDrawable(R.drawable.cursor_mouse_pressed);

        touchPadView.setCursorDrawable(cursorDrawable);
        homeView = root.findViewById(R.id.home);
        homeView.setOnClickListener(clickListener);

        bindClick(root, R.id.volume_up);
        bindClick(root, R.id.volume_down);
        bindClick(root, R.id.menu);
        bindClick(root, R.id.voice_normal_new);
        bindClick(root, R.id.back_normal_new);
        bindClick(root, R.id.fl_back_normal);
        bindClick(root, R.id.btn_no_speedball_voice);
        bindClick(root, R.id.btn_no_speedball_back);

        speedballBottomView = root.findViewById(R.id.include_bottom_speedball);
        speedballOffView = root.findViewById(R.id.ll_speedball_off);
        FrameLayout smemorymodeSpeedball = (FrameLayout) root.findViewById(R.id.mode_speedball);
        speedballWidget = new SpeedballWidget();
        // bind attaches the widget to the mode_speedball frame, which the subscriber methods below
        // then update.
        speedballWidget.bind(getActivity(), smemorymodeSpeedball);
        return root;
    }

    private void bindClick(View parent, int resId) {
        parent.findViewById(resId).setOnClickListener(clickListener);
    }

    @Subscribe
    public void onMemoryCleanEventArrived(MemoryCleanEvent event) {
        // Takes available from the event and total from the last stored StorageInfo. If none is
        // stored yet, the event is ignored.
        StorageInfo info = AppUpdateSettings.getInstance().storageInfo;
        if (null != info) {
            speedballWidget.updateLevelSmooth(event.available, info.total);
        }
    }

    @Subscribe
    public void onHeartBeat(StorageInfo info) {
        // Kept locally for onPause, and published so a later MemoryCleanEvent can find the total.
        this.lastHeartBeat = info;
        AppUpdateSettings.getInstance().storageInfo = info;
        speedballWidget.updateLevelSmooth(info.available, info.total);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        speedballWidget.registerSensor();
        // Registered only while resumed, so heartbeats and clean events reach the widget only in
        // the foreground. onPause unregisters in matching order.
        EventBus.getInstance().register(this);
        // Shows either the bottom speedball bar or the off-state panel, based on "switchspeedball"
        // (default false). It is re-read on each resume, so a changed setting applies on return.
        if (speedballBottomView != null && speedballOffView != null) {
            boolean isSpeedballOn = PreferenceHelper.getPreferenceBoolean(getActivity(),
                    "switchspeedball", false);
            if (isSpeedballOn) {
                speedballBottomView.setVisibility(View.VISIBLE);
                speedballOffView.setVisibility(View.GONE);
            } else {
                speedballBottomView.setVisibility(View.GONE);
                speedballOffView.setVisibility(View.VISIBLE);
            }
        }
        if (null != homeView) {
            RemoteControlFragment.updateHomeButtonBackground(homeView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        speedballWidget.unregisterSensor();
        EventBus.getInstance().unregister(this);
        // Sets the shared storageInfo to this fragment's last heartbeat, or to null if none came
        // since the fragment was created.
        AppUpdateSettings.getInstance().storageInfo = lastHeartBeat;
    }

    private final class CursorGestureListener implements
            GestureDetector.OnGestureListener {
        /**
         * Uptime of the previous onScroll, 0 until the first one. Each move is sent with the
         * milliseconds elapsed since then.
         */
        private long lastScrollTime;

        @Override
        public boolean onDown(MotionEvent e) {
            // This result only affects what the detector's onTouchEvent returns, and onTouch
            // discards that.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Shown when the finger rests without moving. onSingleTapUp and onScroll restore the
            // normal image.
            touchPadView.setCursorDrawable(cursorPressedDrawable);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            touchPadView.setCursorDrawable(cursorDrawable);
            ControlManager controlManager = ControlManager.getInstance();
            // A control with its own mouse gets the left key; otherwise the click goes over UDP.
            ControlBase.MouseButton key = ControlBase.MouseButton.LEFT_KEY;
            if (controlManager.current != null) {
                // A left click is sent only when a control is set and has started. With no current
                // control, nothing is sent.
                if (controlManager.current.started) {
                    controlManager.current.clickButton(key);
                } else {
                    UdpClient.getInstance().sendStop();
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            touchPadView.setCursorDrawable(cursorDrawable);
            long now = SystemClock.uptimeMillis();
            // The first scroll only records the time, since there is no earlier sample.
            // lastScrollTime is never reset, so a new drag's first interval spans the gap since
            // the previous drag.
            if (lastScrollTime != 0) {
                long dt = now - lastScrollTime;
                ControlManager controlManager = ControlManager.getInstance();
                int interval = (int) dt;
                // The finger count from the latest event is passed along with the distances.
                int pointerCount = e2.getPointerCount();
                if (controlManager.current != null) {
                    if (controlManager.current.started) {
                        controlManager.current.moveCursor(distanceX, distanceY, interval, pointerCount);
                    } else {
                        // Without native mouse support the movement is scaled and sent over UDP
                        float dx = -distanceX / controlManager.ratioX() / 1.5F;
                        // The signs are flipped because GestureDetector reports distance as old
                        // minus new position, and only x gets the extra 1.5 divisor. For example,
                        // distanceX 3 with ratioX 2 gives dx -1, and distanceY 3 with ratioY 2
                        // gives dy -1.5.
                        float dy = -distanceY / controlManager.ratioY();
                        UdpClient.getInstance().sendMouseMove(dx, dy, interval);
                    }
                }
            }
            lastScrollTime = now;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Flings are not handled; the cursor moves only through onScroll.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, and returning false lets the pad view handle the touch as
        // well.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view-bound references on teardown. onCreateView rebuilds them, including a new
        // SpeedballWidget.
        speedballWidget = null;
        speedballBottomView = null;
        speedballOffView = null;
        homeView = null;
    }
}
