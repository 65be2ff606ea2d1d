/*
 * Card showing a server reminder tied to the currently connected device; tapping it opens the
 * reminder in the web view. fetchRemind builds a key from the device's host name, model and
 * version and sends a request only when that key differs from the last one. The reply arrives in
 * RemindCallback, which fills info and then shows or removes this card. The card is available only
 * when the reminder text is non-empty and its switch is on.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.MingpaiApi;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.mingpai.MingpaiManager;
import com.torvizo.wkremote.client.mingpai.settings.MingpaiSettings;

public final class RemindCard extends MingpaiCard {
    private ApiBase.ResponseListener callback = new RemindCallback(this);
    private View.OnClickListener clickListener = new RemindClickListener(this);
    /**
     * Static, so every RemindCard instance shares the last requested device. It is set before the
     * reply arrives, so a repeated call for the same device sends nothing, whatever the earlier
     * request returned.
     */
    private static String lastKey;
    /**
     * key is the reminder text, value the link and state the switch, as filled in by
     * RemindCallback.
     */
    MingpaiSettings info;
    public RemindCard(Context context) {
        super(context);
    }

    @Override
    public final int getType() {
        return 275;
    }

    @Override
    public final int getLeftIconRes() {
        return R.drawable.mingpai_msg;
    }

    @Override
    public final String getContextText() {
        return info != null ? info.key : null;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    public final void fetchRemind() {
        if (contextRef == null || contextRef.get() == null) return;
        UdpClient client = UdpClient.getInstance();
        DeviceInfo deviceInfo = client.getCurrentDevice();
        // With no connected device, or one without server info, any listed reminder is removed.
        if (deviceInfo == null || deviceInfo.address == null || deviceInfo.serverInfo == null) {
            MingpaiManager.getInstance().removeItemById(275);
            return ;
        }
        String key = "";
        if (deviceInfo != null && deviceInfo.serverInfo != null) {
            // The key joins host, model and version, so a change to any of them triggers a new
            // request.
            key = deviceInfo.serverInfo.hostName + deviceInfo.serverInfo.model + deviceInfo.version;
        }
        // only ask again when the connected device changed
        if (TextUtils.isEmpty(lastKey) || !lastKey.equals(key)) {
            lastKey = key;
            MingpaiApi.getInstance(contextRef.get());
            MingpaiApi.remind(deviceInfo.serverInfo.hostName, deviceInfo.serverInfo.model, deviceInfo.version, callback);
        }
    }

    @Override
    public final boolean isAvailable() {
        // The switch must equal on exactly; any other value, including an empty one, keeps the
        // card unavailable.
        return info != null && !TextUtils.isEmpty(info.key) && info.state.equals("on");
    }
}
