/*
 * Handles confirm in the power-off tips dialog. It shows a "trying" toast. If a current device has
 * an address and more than 1000 ms have passed since fragment.lastCheckTime, it either reports
 * success at once for devices treated as fake-off or schedules the delayed probe through the
 * fragment's handler; inside that window it only records the time. The drawer is then closed
 * through MainActivity2 on every path.
 */
package com.torvizo.wkremote.client.widget;

import android.os.Message;
import android.text.TextUtils;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.dialog.PowerOffTipsDialog;
import com.torvizo.wkremote.client.manager.UdpClient;

final class PowerOffConfirmCallback implements PowerOffTipsDialog.ConfirmDialogListener {
    final DrawerMenuFragment fragment;

    PowerOffConfirmCallback(DrawerMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.showToast(fragment.getString(R.string.txt_try_to_power_off));
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        if (currentDevice != null
                && currentDevice.address != null
                && (System.currentTimeMillis() - fragment.lastCheckTime) > 1000) {

            // A device counts as fake-off when the configured list contains its server name, both
            // lowercased; if the list is empty, PreferenceUtil.isKnownModule decides. Example:
            // list "boxa,boxb" matches name "BoxB", and because it is a substring test, name "box"
            // matches as well.
            boolean isFakeOff1 = false;
            if (currentDevice != null && currentDevice.serverInfo != null) {
                String deviceName1 = currentDevice.serverInfo.name;
                if (deviceName1 != null) {
                    String fakeOffDeviceList1 = PreferenceUtil.getConfigString(fragment.getActivity(), "FAKE_OFF_DEVICE_LIST", "");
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
                    // 0x8888 equals MSG_POWER_OFF. Any pending probe is removed first, so repeated
                    // confirms leave a single probe, sent 3000 ms later.
                    Message msg = Message.obtain();
                    msg.what = 0x8888;
                    fragment.handler.removeMessages(0x8888);
                    fragment.handler.sendMessageDelayed(msg, 3000);
                }
            }

        } else {
            // lastCheckTime changes only on this branch, when the device is missing or the 1000 ms
            // window has not passed.
            fragment.lastCheckTime = System.currentTimeMillis();
        }
        ((MainActivity2) fragment.getActivity()).closeDrawer();
    }
}
