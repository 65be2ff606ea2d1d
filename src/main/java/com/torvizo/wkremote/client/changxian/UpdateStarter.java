/*
 * Configures UpdateAgent for a check under a given channel name, with its own popup disabled and
 * the result sent to the listener, then forces the check.
 */
package com.torvizo.wkremote.client.changxian;

import android.content.Context;

import com.umeng.update.UpdateAgent;
import com.umeng.update.UpdateResultListener;

/**
 * 开始检查更新的工具类 主要是通知友盟启动，以及配置一堆。
 */
public final class UpdateStarter {

    /**
     * Channel, popup and listener are set before forceCheckUpdate so this check uses them; the
     * listeners reset the channel afterwards.
     */
    public static void startUpdate(Context context, String channel, UpdateResultListener listener) {
        UpdateAgent.setChannel(channel);
        UpdateAgent.disableAutoPopup();
        UpdateAgent.setUpdateListener(listener);
        UpdateAgent.forceCheckUpdate(context);
    }

}
