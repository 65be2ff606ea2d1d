/*
 * A gesture pad that sends D-pad keys rather than cursor moves. The fragment is its own gesture
 * and double-tap listener, and onTouch feeds every pad event to the detector. A confirmed single
 * tap sends center, a double tap sends back and a long press sends menu. A fling over 120 px along
 * its main axis sends the matching arrow. Every gesture except the long press flashes an indicator
 * image. Shortcut buttons share a TouchPadClickListener. While resumed, the fragment takes
 * StorageInfo heartbeats and MemoryCleanEvents from the EventBus for the speedball widget and
 * AppUpdateSettings.
 */
package com.torvizo.wkremote.client.Control;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.torvizo.diag.StorageInfo;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.TutorialActivity;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.model.MemoryCleanEvent;
import com.torvizo.wkremote.client.widget.SpeedballWidget;

public final class TouchPadFragment extends BaseFragment implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetectorCompat gestureDetector;
    private ImageView indicatorView;
    private View.OnClickListener clickListener = new TouchPadClickListener(this);
    private View homeView;
    private View speedballBottomView;
    private View speedballOffView;
    private SpeedballWidget speedballWidget;
    private StorageInfo lastHeartBeat;
    /**
     * Read by TouchPadClickListener to decide whether the score dialog may be shown.
     */
    boolean resumed;

    @Override
    public boolean onDown(MotionEvent e) {
        // This result only affects what the detector's onTouchEvent returns, and onTouch discards
        // that.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        speedballWidget.registerSensor();
        EventBus.getInstance().register(this);
        // The first-time tutorial check runs on every resume, keyed by "firsttimeintouchpad".
        TutorialActivity.showIfFirstTime(getActivity(), "firsttimeintouchpad");
        // Panel visibility follows "switchspeedball" (default false) and is refreshed each resume,
        // so a changed setting applies on return.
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
        // Sets the shared storageInfo to the last heartbeat received, or to null if none came
        // since the fragment was created.
        AppUpdateSettings.getInstance().storageInfo = lastHeartBeat;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        speedballWidget = null;
        homeView = null;
        speedballBottomView = null;
        speedballOffView = null;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are handled in onSingleTapConfirmed instead, so the detector can first rule out a
        // double tap.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags send nothing; direction comes only from onFling.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_MENU);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Direction is taken from the start-to-end displacement; velocity is not used.
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        // The larger axis must exceed 120 px, and it picks the key; ties go vertical. For example,
        // dx -200 and dy 50 gives DPAD_LEFT. dx 100 and dy 90 sends nothing. Screen y grows
        // downward, so a negative dy means up.
        if ((ax > ay ? ax : ay) > 120) {
            if (ax > ay) {
                boolean left = dx < 0;
                if (left) {
                    showIndicator(R.drawable.indicator_left);
                    ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
                } else {
                    showIndicator(R.drawable.indicator_right);
                    ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
            } else {
                boolean up = dy < 0;
                if (up) {
                    showIndicator(R.drawable.indicator_up);
                    ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_DPAD_UP);
                } else {
                    showIndicator(R.drawable.indicator_down);
                    ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                }
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the detector, and returning false lets the pad view process it too.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Called only after the double-tap timeout passes with no second tap.
        showIndicator(R.drawable.indicator_center);
        ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_DPAD_CENTER);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        showIndicator(R.drawable.indicator_back);
        ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
        return false;
    }

    private void showIndicator(int src) {
        indicatorView.setImageResource(src);
        indicatorView.clearAnimation();
        // clearAnimation restarts the fade if one is running. The image fades from half opacity to
        // invisible over 500 ms, and fillAfter keeps it hidden afterwards.
        Animation a = new AlphaAnimation(0.5f, 0);
        a.setDuration(500);
        a.setFillAfter(true);
        indicatorView.startAnimation(a);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        // Routes confirmed single taps and double taps to this fragment's callbacks.
        gestureDetector.setOnDoubleTapListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container1 = inflater.inflate(R.layout.fragment_touchpad, container, false);
        // The pad view is not stored; only the indicator needs later access, from showIndicator.
        TouchPadView touchPadView = (TouchPadView) container1.findViewById(R.id.touch_pad);
        indicatorView = (ImageView) container1.findViewById(R.id.guesture_indicatior);
        touchPadView.setOnTouchListener(this);
        touchPadView.setClickable(true);

        homeView = container1.findViewById(R.id.home);
        homeView.setOnClickListener(clickListener);
        bindClick(container1, R.id.volume_up);
        bindClick(container1, R.id.volume_down);
        bindClick(container1, R.id.menu);
        bindClick(container1, R.id.voice_normal_new);
        bindClick(container1, R.id.back_normal_new);
        bindClick(container1, R.id.fl_back_normal);
        bindClick(container1, R.id.btn_no_speedball_voice);
        bindClick(container1, R.id.btn_no_speedball_back);

        speedballBottomView = container1.findViewById(R.id.include_bottom_speedball);
        speedballOffView = container1.findViewById(R.id.ll_speedball_off);

        FrameLayout modeSpeedballView = (FrameLayout) container1.findViewById(R.id.mode_speedball);
        speedballWidget = new SpeedballWidget();
        // bind attaches the widget to the mode_speedball frame, which heartbeat and clean-event
        // updates then draw into.
        speedballWidget.bind(getActivity(), modeSpeedballView);
        return container1;
    }

    private void bindClick(View parent, int resId) {
        parent.findViewById(resId).setOnClickListener(clickListener);
    }

    @Subscribe
    public void onMemoryCleanEventArrived(MemoryCleanEvent event) {
        // Available comes from the event and total from the last stored StorageInfo. If none is
        // stored yet, the event is dropped.
        StorageInfo info = AppUpdateSettings.getInstance().storageInfo;
        if (null != info) {
            speedballWidget.updateLevelSmooth(event.available, info.total);
        }
    }

    @Subscribe
    public void onHeartBeat(StorageInfo info) {
        // Kept locally for onPause, and published to AppUpdateSettings so later MemoryCleanEvents
        // can find the total.
        this.lastHeartBeat = info;
        AppUpdateSettings.getInstance().storageInfo = info;
        speedballWidget.updateLevelSmooth(info.available, info.total);
    }
}
