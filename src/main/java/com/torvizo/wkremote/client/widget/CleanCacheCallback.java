/*
 * Runs after a version check for the clean-cache action. When no update is needed and a device is
 * connected, it sends that device's clean-cache URL through a ResultToast built with the success
 * and failure strings, then closes the activity's drawer.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.data.request.ResultToast;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * 清理缓存版本检查后回调，负责发送清理缓存指令
 */
public final class CleanCacheCallback implements VersionChecker.VersionCheckCallback {
    final MainActivity2 activity;

    public CleanCacheCallback(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        // If an update is needed or no device is current, nothing is sent and the drawer stays
        // open.
        if (!needUpdate) {
            UdpClient.getInstance();
            DeviceInfo d = UdpClient.getCurrentDevice();
            if (d != null) {
                ResultToast toast = new ResultToast(R.string.clean_cache_msg_success,R.string.clean_cache_msg_faild);
                toast.execute(RemoteUrlBuilder.buildCleanCacheUrl(d));
                activity.closeDrawer();
            }
        }
    }
}
