/*
 * Handles the power-off confirm dialog used when the tips-dialog path does not apply. OK sends the
 * power key through ControlManager, then applies the same fake-off test, 1000 ms throttle and 3000
 * ms probe as PowerOffConfirmCallback, closes the drawer and logs an analytics event. Cancel only
 * logs a separate event.
 */
package com.torvizo.wkremote.client.widget;

import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

final class PowerOffProtocolCallback implements ConfirmDialog.ConfirmListener {
    final DrawerMenuFragment fragment;

    PowerOffProtocolCallback(DrawerMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk() {
        fragment.showToast(fragment.getString(R.string.txt_try_to_power_off));
        // The key is sent before any check, so it goes out even when the device is missing or the
        // throttle skips the follow-up.
        ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_POWER);
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        // Example: lastCheckTime 0 and a current time of 5000 passes the check; a second OK within
        // 1000 ms of a stored time only stores the time again.
        if (currentDevice != null && currentDevice.address != null
                && (System.currentTimeMillis() - fragment.lastCheckTime) > 1000) {
            boolean isFakeOff1 = false;
            if (currentDevice != null && currentDevice.serverInfo != null) {
                String deviceName1 = currentDevice.serverInfo.name;
                if (deviceName1 != null) {
                    String fakeOffDeviceList1 = PreferenceUtil.getConfigString(fragment.getActivity(), "FAKE_OFF_DEVICE_LIST", "");

                    // With no configured list, isKnownModule decides; a match shows success
                    // without sending a probe.
                    if (!TextUtils.isEmpty(fakeOffDeviceList1)) {
                        isFakeOff1 = fakeOffDeviceList1.toLowerCase().contains(deviceName1.toLowerCase());
                    } else {
                        isFakeOff1 = PreferenceUtil.isKnownModule(currentDevice);
                    }
                }
            }
            if (isFakeOff1) {
                fragment.showToast(fragment.getString(R.string.toast_power_off_success));
            } else {
                if (fragment.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 0x8888;
                    // Removing any earlier probe first means quick repeated confirms still send
                    // only one probe.
                    fragment.handler.removeMessages(0x8888);
                    fragment.handler.sendMessageDelayed(msg, 3000);
                }
            }

        } else {
            fragment.lastCheckTime = System.currentTimeMillis();
        }
        ((MainActivity2) fragment.getActivity()).closeDrawer();
        MobclickAgent.onEvent(fragment.getActivity(), "power_off_by_protocol_yes_button");
    }

    @Override
    public void onCancel() {
        MobclickAgent.onEvent(fragment.getActivity(), "power_off_by_protocol_cancel_button");
    }
}
