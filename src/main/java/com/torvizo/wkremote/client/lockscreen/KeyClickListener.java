/*
 * Handles taps on the lock screen's volume, home, menu and back buttons. While a device is
 * connected, each known button id sends its key code through ScreenLockControl.sendKey and logs a
 * matching Umeng event. The phone then vibrates for 50 ms if the shakeback preference is on, and
 * that preference defaults to true.
 */
package com.torvizo.wkremote.client.lockscreen;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.manager.UdpClient;

final class KeyClickListener implements View.OnClickListener {
    final ScreenLockControl control;

    KeyClickListener(ScreenLockControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        UdpClient.getInstance();
        // Without a current device the tap does nothing at all, not even a vibration.
        if (UdpClient.getCurrentDevice() != null) {
            switch (v.getId()) {
                case R.id.volume_up:
                    control.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                    com.umeng.analytics.MobclickAgent.onEvent(control, "screen_lock_dpad_volume_up");
                    break;
                case R.id.volume_down:
                    control.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                    com.umeng.analytics.MobclickAgent.onEvent(control, "screen_lock_dpad_volume_down");
                    break;
                case R.id.home:
                    control.sendKey(KeyEvent.KEYCODE_HOME);
                    com.umeng.analytics.MobclickAgent.onEvent(control, "screen_lock_dpad_home");
                    break;
                case R.id.menu:
                    control.sendKey(KeyEvent.KEYCODE_MENU);
                    com.umeng.analytics.MobclickAgent.onEvent(control, "screen_lock_dpad_menu");
                    break;
                case R.id.screen_lock_dapd_back:
                    control.sendKey(KeyEvent.KEYCODE_BACK);
                    com.umeng.analytics.MobclickAgent.onEvent(control, "screen_lock_dpad_back");
                    break;
            }
            // This vibration is separate from the one inside sendKey, which checks the same
            // preference; it also runs for a click whose id matches no case.
            if (PreferenceHelper.getPreferenceBoolean(control, "shakeback", true)) {
                Vibrator mVibrator = (Vibrator) control.getSystemService(Context.VIBRATOR_SERVICE);
                try {
                    mVibrator.vibrate(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
