/*
 * Intercepts the hardware volume keys so they adjust the current device instead, governed by the
 * managevolume preference, which defaults to true.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

public final class VolumeKeyHelper {

    // Returns true when the volume key is consumed, even if no device is connected.
    public static boolean handleVolumeKey(Context context, int keyCode) {
        // With the preference off, both volume keys return false and are left to the caller.
        boolean manageVolume = PreferenceHelper.getPreferenceBoolean(context,
                "managevolume", true);
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && manageVolume) {
            // The key is forwarded through ControlManager only when UdpClient has a current
            // device.
            if (currentDevice != null) {
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_UP);
            }
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && manageVolume) {
            if (currentDevice != null) {
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            return true;
        }
        return false;
    }

}
