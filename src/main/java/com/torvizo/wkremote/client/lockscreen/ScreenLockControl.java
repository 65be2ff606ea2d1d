/*
 * Activity shown over the phone's lock screen that works as a small remote: the navigator pad and
 * the volume, home, menu and back buttons each become a key code sent through ControlManager. The
 * pad is handled by the activity's own onClick, which reads which of five regions was pressed. The
 * other buttons share one KeyClickListener. sendKey gives optional haptic feedback before it
 * sends.
 */
package com.torvizo.wkremote.client.lockscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvizo.wkremote.client.Control.MultiNavigationButton;
import com.torvizo.wkremote.client.Control.RemoteControlFragment;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.widget.BaseActivity;

public class ScreenLockControl extends BaseActivity implements View.OnClickListener {

    private Vibrator mVibrator;
    private View homeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together these flags let the window appear above the keyguard and dismiss a non-secure
        // keyguard when it shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.screen_lock_page);

        ((MultiNavigationButton) findViewById(R.id.navigator)).setOnClickListener(this);
        homeView = findViewById(R.id.home);
        // homeClickListener is a field initializer, so it is already built when onCreate runs,
        // even though it is declared further down.
        homeView.setOnClickListener(homeClickListener);
        bindClick(R.id.volume_up);
        bindClick(R.id.volume_down);
        bindClick(R.id.screen_lock_dapd_back);
        bindClick(R.id.menu);

        ((AnimationDrawable) ((TextView) findViewById(R.id.screen_lock_back)).getCompoundDrawables()[0]).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeView != null) {
            // The home button is re-styled through RemoteControlFragment on each resume; the null
            // check covers calls made after onDestroy clears homeView.
            RemoteControlFragment.updateHomeButtonBackground(homeView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homeView = null;
    }

    private void bindClick(final int id) {
        findViewById(id).setOnClickListener(homeClickListener);
    }

    private View.OnClickListener homeClickListener = new KeyClickListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigator:
                MultiNavigationButton b = (MultiNavigationButton) v;
                // Pressed flags 1 to 5 map to up, down, left, right and center; any other flag
                // sends nothing.
                switch (b.getPressedFlag()) {
                    case 1:
                        sendKey(KeyEvent.KEYCODE_DPAD_UP);
                        com.umeng.analytics.MobclickAgent.onEvent(this, "screen_lock_dpad_up");
                        break;
                    case 2:
                        sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                        com.umeng.analytics.MobclickAgent.onEvent(this, "screen_lock_dpad_down");
                        break;
                    case 3:
                        sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
                        com.umeng.analytics.MobclickAgent.onEvent(this, "screen_lock_dpad_left");
                        break;
                    case 4:
                        sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                        com.umeng.analytics.MobclickAgent.onEvent(this, "screen_lock_dpad_right");
                        break;
                    case 5:
                        sendKey(KeyEvent.KEYCODE_DPAD_CENTER);
                        com.umeng.analytics.MobclickAgent.onEvent(this, "screen_lock_dpad_center");
                        break;
                }
                break;
            case R.id.back:
                sendKey(KeyEvent.KEYCODE_BACK);
                break;
        }
    }


    /**
     * Package-private so that KeyClickListener can call it. The vibrator is fetched once and
     * cached, and any exception from vibrating is printed and swallowed, so the key is sent either
     * way.
     */
    final void sendKey(final int keycode) {
        if (PreferenceHelper.getPreferenceBoolean(this, "shakeback", true)) {
            try {
                if (mVibrator == null) {
                    mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                mVibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ControlManager.getInstance().sendKey(keycode);
    }

}
