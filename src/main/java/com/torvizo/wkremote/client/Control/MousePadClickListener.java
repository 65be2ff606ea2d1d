/*
 * Turns taps on the touchpad screen's shortcut buttons into key presses for the connected device.
 * A click does nothing unless UdpClient has a current device. Otherwise the view id picks a key
 * sent through ControlManager, usually followed by a named MobclickAgent event. Then, unless the
 * "shakeback" preference (default true) is off, the phone vibrates for 50 ms. The listener reads
 * the owning MousePadFragment's resumed flag, parent fragment and activity, so clicks are expected
 * only while that fragment is attached.
 */
package com.torvizo.wkremote.client.Control;

import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * MousePadFragment creates one instance of this listener as a field and sets it on every shortcut
 * button.
 */
final class MousePadClickListener implements View.OnClickListener {
    final MousePadFragment fragment;

    MousePadClickListener(MousePadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With no device selected the whole click is dropped, including the vibration below.
        if (UdpClient.getInstance().getCurrentDevice() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.voice_normal_new:
            case R.id.btn_no_speedball_voice:
                ((RemoteControlFragment) fragment.getParentFragment()).showVoiceDialog();
                // The score dialog is offered only between onResume and onPause, while resumed is
                // true.
                if (fragment.resumed) {
                    PreferenceUtil.showScoreDialog(fragment.getActivity(), fragment.getActivity()
                            .getSupportFragmentManager(), 166);
                }
                break;
            case R.id.back_normal_new:
            case R.id.fl_back_normal:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
                MobclickAgent.onEvent(fragment.getActivity(), "dpad_back");
                break;
            // This back button sends the key without logging an event, unlike the other two back
            // ids.
            case R.id.btn_no_speedball_back:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.volume_down:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                MobclickAgent.onEvent(fragment.getActivity(), "dpad_volume_down");
                break;
            case R.id.volume_up:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                MobclickAgent.onEvent(fragment.getActivity(), "dpad_volume_up");
                break;
            case R.id.menu:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_MENU);
                MobclickAgent.onEvent(fragment.getActivity(), "dpad_menu");
                break;
            case R.id.home:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_HOME);
                // When "intenttohome" is set (default false), home also switches the local
                // activity to its launcher tab. For that cast to succeed, the host must be a
                // MainActivity2.
                if (PreferenceHelper.getPreferenceBoolean(fragment.getActivity(),
                        "intenttohome", false)) {
                    MainActivity2 activity = (MainActivity2) fragment.getActivity();
                    if (activity != null) {
                        activity.selectLauncherTab();
                    }
                }
                MobclickAgent.onEvent(fragment.getActivity(), "dpad_home");
                break;
            default:
                break;
        }
        // Also reached for ids that fall into default, so any bound view vibrates when the
        // preference allows.
        if (PreferenceHelper.getPreferenceBoolean(fragment.getActivity(),
                "shakeback", true)) {
            Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(fragment.getActivity().VIBRATOR_SERVICE);
            // Vibration errors are printed and swallowed, after the key has already been sent.
            try {
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
