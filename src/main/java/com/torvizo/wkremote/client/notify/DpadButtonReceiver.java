/*
 * Handles the notification's d-pad button broadcast by sending the carried key code to
 * ControlManager. Only for the five key codes in keyNames does it also log a Umeng analytics event
 * that uses the key's name as its label.
 */
package com.torvizo.wkremote.client.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.control.ControlManager;

import java.util.HashMap;

public final class DpadButtonReceiver extends BroadcastReceiver {

	/**
	 * Key codes that get reported, mapped to their labels; keys outside this map are still sent to
	 * the TV but not logged.
	 */
	public static HashMap<Integer, String> keyNames = new HashMap<Integer, String>();
	static {
		keyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "KeyEvent.KEYCODE_DPAD_LEFT");
		keyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "KeyEvent.KEYCODE_DPAD_RIGHT");
		keyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "KeyEvent.KEYCODE_DPAD_CENTER");
		keyNames.put(KeyEvent.KEYCODE_VOLUME_UP, "KeyEvent.KEYCODE_VOLUME_UP");
		keyNames.put(KeyEvent.KEYCODE_VOLUME_DOWN, "KeyEvent.KEYCODE_VOLUME_DOWN");
	}
	
	public DpadButtonReceiver() { }
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (intent.getAction().equals("com.notifications.intent.action.dpadbuttonclick")) {
			// A missing KEY_CODE extra gives 0, which is still sent but never logged, since 0 is
			// none of the mapped constants.
			int keyCode = intent.getIntExtra("KEY_CODE", 0);
			ControlManager.getInstance().sendKey(keyCode);
			if (keyNames.containsKey(keyCode)) {
				String keyName = keyNames.get(keyCode);
				if (!TextUtils.isEmpty(keyName)) {
					MobclickAgent.onEvent(context,"NOTIFICATION_BUTTON_OPTIONS", keyName);
				}
			}
		}
	}
}
