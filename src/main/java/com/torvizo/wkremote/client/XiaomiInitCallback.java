package com.torvizo.wkremote.client;

import android.content.Intent;

import com.torvizo.wkremote.client.Adb.miautoinstall.MiAutoInstallActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The retry offer after a failed Xiaomi install: OK runs the automatic install on the current TV
 * again (request 5959).
 */
final class XiaomiInitCallback implements ConfirmDialog.ConfirmListener {
    final MainActivity2 activity;

    XiaomiInitCallback(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk() {
        DeviceInfo device = UdpClient.getCurrentDevice();
        // Without a current device or its address there is no TV to install on, so OK does
        // nothing.
        if (device != null && device.address != null) {
            Intent intent = new Intent(activity, MiAutoInstallActivity.class);
            intent.putExtra("ip", device.address.getHostAddress());
            intent.putExtra("protocolDevice", DeviceType.P_XIAOMI.typeId);
            // The outcome comes back to the activity under request code 5959.
            activity.startActivityForResult(intent, 5959);
        }
    }

    /**
     * Cancel just closes the offer; no retry is made.
     */
    @Override
    public final void onCancel() {
    }
}
