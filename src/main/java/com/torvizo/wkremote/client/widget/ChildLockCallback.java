/*
 * Takes the time picked in the child-lock dialog and sends a child-lock request for that time to
 * the current device, showing one toast on success and another on failure. If no device is
 * current, nothing is sent and no toast appears.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.data.request.ResultToast;

final class ChildLockCallback implements ChildLockDialog.ChildLockListener {
    final DrawerMenuFragment fragment;

    ChildLockCallback(DrawerMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSelected(int time) {
        UdpClient.getInstance();
        DeviceInfo currentDeviceInfo = UdpClient.getCurrentDevice();
        if (currentDeviceInfo != null) {
            // The selected time goes into the request URL as it is, with no range check here.
            new ResultToast(R.string.toast_child_lock_success, R.string.toast_child_lock_failure)
                    .execute(RemoteUrlBuilder.buildChildLockUrl(currentDeviceInfo, time));
        }
    }
}
