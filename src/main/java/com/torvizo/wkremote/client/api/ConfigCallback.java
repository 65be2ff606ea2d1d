/*
 * Applies a fetched remote configuration to the RemoteConfig singleton and mirrors parts of it
 * into preferences. onObject replaces the contents of the manager's map with four sections of the
 * response and seeds the chosen live and video channels once. It then stores the channel lists and
 * the three switch strings, and posts a "success" TextHolder on the EventBus. onFailure posts
 * "failure" instead. When the manager has no context, onObject does nothing and posts no event, so
 * RemoteConfig.context must be set before the response arrives.
 */
package com.torvizo.wkremote.client.api;

import android.text.TextUtils;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.event.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConfigCallback implements ApiBase.ResponseListener {
    final RemoteConfig manager;

    ConfigCallback(RemoteConfig manager) {
        this.manager = manager;
    }

    @Override
    public void onObject(JSONObject obj) {
        if (this.manager.context != null) {
            // Clears the existing map in place instead of replacing it, so anyone holding the map
            // sees the new sections.
            if (this.manager.config == null) {
                this.manager.config = new HashMap<String,JSONObject>();
            } else {
                this.manager.config.clear();
            }
            // optJSONObject yields null for a missing or non-object section, and those nulls are
            // stored as map values.
            JSONObject sw = obj.optJSONObject("switch");
            JSONObject uiSwitch = obj.optJSONObject("uishow");
            JSONObject other = obj.optJSONObject("setting");
            JSONObject screen = obj.optJSONObject("splash_screen");
            this.manager.config.put("switch", sw);
            this.manager.config.put("uishow", uiSwitch);
            this.manager.config.put("setting", other);
            this.manager.config.put("splash_screen", screen);
            // Runs only on the first response for this manager and fills the stored channel keys
            // only where they are empty. getLiveChannelName reads config "setting", so the map
            // must be filled before this point.
            if (!manager.initialized) {
                this.manager.initialized = true;
                if (TextUtils.isEmpty(PreferenceHelper.getPreferenceString(this.manager.context, "live_channel"))) {
                    PreferenceHelper.setPreferenceString(this.manager.context, "live_channel", this.manager.getLiveChannelName());
                }
                if (TextUtils.isEmpty(PreferenceHelper.getPreferenceString(this.manager.context, "video_channel"))) {
                    PreferenceHelper.setPreferenceString(this.manager.context, "video_channel", this.manager.getVideoChannelName());
                }

            }
            JSONArray liveChannels = null;
            if (this.manager.config != null){
                JSONObject uiShow = this.manager.config.get("uishow");
                liveChannels = uiShow == null ? null : uiShow.optJSONArray("ui_zhibo");
            }
            // Lists are saved only when present, so a response without them keeps the previously
            // saved lists.
            if (liveChannels != null) {
                PreferenceHelper.setPreferenceString(this.manager.context, "live_channels", liveChannels.toString());
            }
            JSONArray videoChannels = null;
            if (this.manager.config != null){
                JSONObject uiShow = this.manager.config.get("uishow");
                videoChannels = uiShow == null ? null : uiShow.optJSONArray("ui_dianbo");
            }
            if (videoChannels != null) {
                PreferenceHelper.setPreferenceString(this.manager.context, "video_channels", videoChannels.toString());
            }
            RemoteConfig remote = this.manager;
            // A missing switch key is stored as an empty string, since optString returns "" for
            // it.
            if ((remote.context != null) && (sw != null) && (remote.config != null)) {
                String sw_live = sw.optString("sw_live");
                PreferenceHelper.setPreferenceString(remote.context, "sw_live", sw_live);
                String sw_video = sw.optString("sw_video");
                PreferenceHelper.setPreferenceString(remote.context, "sw_video", sw_video);
                String sw_appstore = sw.optString("sw_appstore");
                PreferenceHelper.setPreferenceString(remote.context, "sw_appstore", sw_appstore);
            }
            EventBus.getInstance().post(new TextHolder("success"));
        }
    }

    @Override
    public void onFailure(Throwable error) {
        EventBus.getInstance().post(new TextHolder("failure"));
    }

    /**
     * Array responses produce no change and no event.
     */
    @Override
    public void onArray(JSONArray array) {

    }
}
