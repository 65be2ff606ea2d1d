/*
 * Confirm-dialog listener that, on OK, sends the held content to the connected device through a
 * URL built by RemoteUrlBuilder, and ChangxianSendHandler reports the outcome. Both buttons clear
 * the shared ChangxianSettings.sending flag.
 */
package com.torvizo.wkremote.client.changxian;

import android.support.v4.app.FragmentActivity;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final public class ChangxianSendCallback implements ConfirmDialog.ConfirmListener {

    /**
     * Passed unchanged into the assign-channel update URL.
     */
    final String content;
    final FragmentActivity activity;

    public ChangxianSendCallback(String content, FragmentActivity activity) {
        this.content = content;
        this.activity = activity;
    }

    @Override
    public final void onOk() {
        // 最终提交之前，先置空
        ChangxianSettings.sending = false;
        // Called for its side effect before the static getCurrentDevice; the instance is not used.
        UdpClient.getInstance();
        DeviceInfo current = UdpClient.getCurrentDevice();
        // With no connected device or no address, OK only clears the flag.
        if (current != null && current.address != null) {
            String url = RemoteUrlBuilder.buildAssignChannelUpdateUrl(current, content);
            CachedHttpClient.getInstance().get(url, null, new ChangxianSendHandler(this));
        }
    }

    @Override
    public final void onCancel() {
        ChangxianSettings.sending = false;
    }
}
