package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.widget.WindowManagerNavigatorFrameLayout;

/**
 * The floating mini remote over the screens other than the remote tab: a small button that opens a
 * d-pad with back, home, menu and volume keys. It is added to the window of the activity last
 * passed to getInstance. onPause takes it off that window, and onResume puts it back while it is
 * started.
 */
public final class RemoteControlHelper implements View.OnClickListener,
        WindowManagerNavigatorFrameLayout.OnKeyDownListener {

    /**
     * Key codes of the d-pad zones, indexed by MultiNavigationButton's pressed flag.
     */
    static final int[] NAVIGATION_KEYS = {0, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER};

    /**
     * One helper is shared by every activity; each getInstance call points it at the calling
     * activity's context.
     */
    private static RemoteControlHelper instance;

    private Context context;
    private WindowManager windowManager;
    WindowManagerNavigatorFrameLayout view;
    boolean started;
    boolean opened;

    public static RemoteControlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteControlHelper();
        }
        // The context is replaced on every call, so show() always adds the view to the latest
        // caller's window. onPause and stop null it, so getInstance must run again before the next
        // show.
        instance.context = context;
        return instance;
    }

    /**
     * started survives onPause, so onResume puts the view back until stop is called.
     */
    public void start() {
        started = true;
        show();
    }

    public void stop() {
        started = false;
        // opened is cleared so the next start shows the small button, not the pad.
        opened = false;
        hide();
        context = null;
    }

    /**
     * Needs a context set by getInstance after the last onPause, because show() inflates from it.
     */
    public void onResume() {
        if (started) {
            show();
        }
    }

    public void onPause() {
        hide();
        context = null;
    }

    /**
     * Shows the mini remote opened, as the keyboard screen's control button asks.
     */
    public void showControl() {
        started = true;
        opened = true;
        show();
    }

    /**
     * Shows the mini remote in its first state, closed to the small button.
     */
    public void reset() {
        started = true;
        opened = false;
        show();
    }

    /**
     * Rebuilds the view from scratch. hide() comes first so at most one view is ever added, and
     * the window flags below are chosen from opened each time.
     */
    private void show() {
        hide();
        view = (WindowManagerNavigatorFrameLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_floating_control, null);
        view.setOnKeyDownListen(this);
        View openView = view.findViewById(R.id.floating_control_open);
        // The small button and the pad are never visible together.
        openView.setVisibility(opened ? View.GONE : View.VISIBLE);
        openView.setOnClickListener(this);
        view.findViewById(R.id.floating_control_pad).setVisibility(opened ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.floating_control_navigator).setOnClickListener(this);
        view.findViewById(R.id.floating_control_back).setOnClickListener(this);
        view.findViewById(R.id.floating_control_home).setOnClickListener(this);
        view.findViewById(R.id.floating_control_menu).setOnClickListener(this);
        view.findViewById(R.id.floating_control_volume_down).setOnClickListener(this);
        view.findViewById(R.id.floating_control_volume_up).setOnClickListener(this);
        view.findViewById(R.id.floating_control_close).setOnClickListener(this);
        // Only the opened pad takes the focus, so that the back key closes it. The small button
        // leaves the keys and the soft keyboard to the screen below; touches outside always go
        // there.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | (opened ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE),
                PixelFormat.TRANSLUCENT);
        // Anchored to the bottom-right corner of the window.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Kept so that hide() removes the view through the same window manager that added it.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, params);
    }

    private void hide() {
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }

    @Override
    public void onKeyDown(KeyEvent event) {
        // Back only arrives while the pad is opened, since only then is the window focusable. It
        // closes the pad and is not sent to the TV.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            opened = false;
            show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_control_open:
                opened = true;
                show();
                break;
            case R.id.floating_control_close:
                opened = false;
                show();
                break;
            case R.id.floating_control_navigator:
                // 0 means no zone was pressed. Values 1 to 5 index NAVIGATION_KEYS, e.g. 1 sends
                // DPAD_UP; any value above 5 would throw.
                int flag = ((MultiNavigationButton) v).getPressedFlag();
                if (flag != 0) {
                    ControlManager.getInstance().sendKey(NAVIGATION_KEYS[flag]);
                }
                break;
            case R.id.floating_control_back:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.floating_control_home:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_HOME);
                break;
            case R.id.floating_control_menu:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_MENU);
                break;
            case R.id.floating_control_volume_down:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case R.id.floating_control_volume_up:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            default:
                break;
        }
    }
}
