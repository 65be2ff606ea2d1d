/*
 * Maps the gesture pad's shortcut buttons to key presses for the connected device, once UdpClient
 * reports a current device. Each handled id sends a key through ControlManager, and most also log
 * a MobclickAgent event. The voice buttons instead open the parent RemoteControlFragment's voice
 * dialog. After any click, a 50 ms vibration follows unless "shakeback" is off. The listener
 * relies on TouchPadFragment for its activity, parent fragment and resumed flag, so clicks are
 * expected only while that fragment is attached.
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
 * TouchPadFragment creates one instance and sets it on every shortcut button, including home.
 */
final class TouchPadClickListener implements View.OnClickListener {
    final TouchPadFragment fragment;

    TouchPadClickListener(TouchPadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // No device means no key, no analytics event and no vibration.
        if (UdpClient.getInstance().getCurrentDevice() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.voice_normal_new:
            case R.id.btn_no_speedball_voice:
                ((RemoteControlFragment) ((TouchPadFragment) fragment).getParentFragment()).showVoiceDialog();
                // resumed is cleared in onPause, so the score dialog appears only while the
                // fragment is in the foreground.
                if (fragment.resumed) {
                    PreferenceUtil.showScoreDialog(((TouchPadFragment) fragment).getActivity(), ((TouchPadFragment) fragment).getActivity()
                            .getSupportFragmentManager(), 166);
                }
                break;
            case R.id.back_normal_new:
            case R.id.fl_back_normal:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
                MobclickAgent.onEvent(((TouchPadFragment) fragment).getActivity(), "dpad_back");
                break;
            // Logs no event, unlike back_normal_new and fl_back_normal.
            case R.id.btn_no_speedball_back:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.volume_down:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                MobclickAgent.onEvent(((TouchPadFragment) fragment).getActivity(), "dpad_volume_down");
                break;
            case R.id.volume_up:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                MobclickAgent.onEvent(((TouchPadFragment) fragment).getActivity(), "dpad_volume_up");
                break;
            case R.id.menu:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_MENU);
                MobclickAgent.onEvent(((TouchPadFragment) fragment).getActivity(), "dpad_menu");
                break;
            case R.id.home:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_HOME);
                // With "intenttohome" at its default of false, home sends only the key. When it is
                // set, the host activity must be a MainActivity2, and it also switches to its
                // launcher tab.
                if (PreferenceHelper.getPreferenceBoolean(((TouchPadFragment) fragment).getActivity(),
                        "intenttohome", false)) {
                    MainActivity2 activity = (MainActivity2) ((TouchPadFragment) fragment).getActivity();
                    if (activity != null) {
                        activity.selectLauncherTab();
                    }
                }

                MobclickAgent.onEvent(((TouchPadFragment) fragment).getActivity(), "dpad_home");
                break;
            default:
                break;
        }
        // Reached after every id, including those in default, so any bound view vibrates when the
        // preference allows.
        if (PreferenceHelper.getPreferenceBoolean(((TouchPadFragment) fragment).getActivity(),
                "shakeback", true)) {
            Vibrator vibrator = (Vibrator) ((TouchPadFragment) fragment).getActivity().getSystemService(((TouchPadFragment) fragment).getActivity().VIBRATOR_SERVICE);
            try {
                // Exceptions from vibrate are printed and swallowed after the key has been sent.
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
