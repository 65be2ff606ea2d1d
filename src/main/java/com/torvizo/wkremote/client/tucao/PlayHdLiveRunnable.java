/*
 * Turns a JSON channel description into an HDClassifyItem and hands it to LiveChannelLauncher. It
 * plays either the configured live channel name or the item's own "use" type, then stops the
 * remote helper and records an analytics event.
 */
package com.torvizo.wkremote.client.tucao;

import android.text.TextUtils;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.hdlive.LiveChannelLauncher;

import org.json.JSONException;
import org.json.JSONObject;

final class PlayHdLiveRunnable implements Runnable {

    final WuKongWebView activity;
    final JSONObject json;

    PlayHdLiveRunnable(
            final WuKongWebView activity,
            final JSONObject json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            final HDClassifyItem item = new HDClassifyItem();
            // "name" is required: if it is absent, getString throws, the catch below prints the
            // trace, and nothing is launched, stopped or logged.
            item.name = json.getString("name");
            // The optional fields become empty strings when missing, so a missing "use" and an
            // empty "use" both take the configured-channel branch.
            item.dsj = json.optString("dsj");
            item.dsm = json.optString("dsm");
            item.vst = json.optString("vst");
            item.use = json.optString("use");
            if (TextUtils.isEmpty(item.use)) {
                final String channel =
                        RemoteConfig.getInstance().getLiveChannelName();
                LiveChannelLauncher.getInstance().playChannel(activity,
                        activity.getSupportFragmentManager(), item, channel
                );
            } else {
                LiveChannelLauncher.getInstance().playChannelByType(
                        activity, activity.getSupportFragmentManager(),
                        item, item.use
                );
            }

            // The mini remote is stopped only after a launch call returns without a JSON error.
            RemoteControlHelper.getInstance(
                    activity).stop();
            com.umeng.analytics.MobclickAgent.onEvent(
                    activity,
                    "tsukkomi_h5_player_hdlive"
            );
        } catch (final JSONException e) {
            // Only JSON errors are caught here; exceptions thrown by the launcher or the helper
            // propagate out of run.
            e.printStackTrace();
        }
    }
}
