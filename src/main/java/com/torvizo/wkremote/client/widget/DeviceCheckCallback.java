/*
 * Handles the result of a version check for a drawer-menu button. If no update is needed, it opens
 * the file manager on the connected TV, or shows a connect-first toast when UdpClient has no
 * current device.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * 版本检查后回调，已连接设备时执行抽屉菜单的对应操作，否则提示先连接设备
 */
final class DeviceCheckCallback implements VersionChecker.VersionCheckCallback {
    final DrawerMenuFragment.ButtonAdapter owner;

    DeviceCheckCallback(DrawerMenuFragment.ButtonAdapter buttonAdapter) {
        owner = buttonAdapter;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        if (!needUpdate) {
            // The returned instance is discarded; the current device is read through the static
            // getter.
            UdpClient.getInstance();
            if (UdpClient.getCurrentDevice() != null) {
                this.owner.fragment.openFileManagerOnTv();
            } else {
                this.owner.fragment.showToast(this.owner.fragment.getString(R.string.txt_device_is_null_connect_first));
            }
        }
    }
}
