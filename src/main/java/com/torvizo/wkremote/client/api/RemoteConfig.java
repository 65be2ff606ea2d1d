/*
 * Process-wide holder for remote settings and the channel choices derived from them.
 * ConfigCallback fills config with the "switch", "uishow", "setting" and "splash_screen" sections
 * and writes channel lists into preferences. The getters resolve a channel from preferences first,
 * then the "setting" section, then string resources. The name and list getters need context to be
 * assigned first; without it they return "Unknown" or an empty list.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    public static final class CachedChannel {
        public String key;
        public String value;
        public long timestamp;

        public CachedChannel() {
        }

        public CachedChannel(String key, String value, long timestamp) {
            this.key = key;
            this.value = value;
            this.timestamp = timestamp;
        }
    }

    /**
     * Key and name pair for one selectable channel, built from each entry of a saved channel list.
     */
    public static final class ChannelOption {
        public String key;
        public String name;

        public ChannelOption() { }

        public ChannelOption(String key, String name) {
            super();
            this.key = key;
            this.name = name;
        }
    }

    private static RemoteConfig instance;
    /**
     * Assigned by the caller. The getters and ConfigCallback treat null as not ready.
     */
    public Context context;

    /**
     * Null until the first successful config response. Keys are section names, and values may be
     * null.
     */
    public Map<String, JSONObject> config;
    /**
     * Set by ConfigCallback so the default channel keys are written to preferences once per
     * instance.
     */
    boolean initialized = false;

    /**
     * Pass this listener to a config request so the result is stored in this instance.
     */
    public ApiBase.ResponseListener callback = new ConfigCallback(this);

    private RemoteConfig() {}

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }

        return instance;
    }

    /**
     * True for null, for "", and for the literal "Unknown" that the getters return without a
     * context.
     */
    public static boolean isEmptyOrUnknown(String str) {
        return TextUtils.isEmpty(str) || str.equals("Unknown");
    }

    /**
     * Returns the saved "live_channel" preference if set. Otherwise it uses "set_zhibo" from the
     * setting section, then the resource default. Example: with no preference and set_zhibo "x" it
     * returns "x"; an empty or missing set_zhibo returns the resource.
     */
    public final String getLiveChannelName() {
        if (this.context == null) {
            return "Unknown";
        }
        String liveChannel = PreferenceHelper.getPreferenceString(this.context, "live_channel");
        if (TextUtils.isEmpty(liveChannel)){
            String liveChannelDefault = this.context.getString(R.string.live_channel_default);
            if (this.config == null) {
                return liveChannelDefault;
            }
            JSONObject jsonObj = this.config.get("setting");
            if (jsonObj == null) {
                return liveChannelDefault;
            }
            String test_liveChannelTemp = jsonObj.optString("set_zhibo");
            return TextUtils.isEmpty(test_liveChannelTemp) ? liveChannelDefault : test_liveChannelTemp;
        }
        return liveChannel;
    }

    /**
     * Same order as getLiveChannelName, using "video_channel", "set_dianbo" and the video default
     * resource.
     */
    public final String getVideoChannelName() {
        if (this.context == null) {
            return "Unknown";
        }
        String videoChannel = PreferenceHelper.getPreferenceString(this.context, "video_channel");
        if (TextUtils.isEmpty(videoChannel)){
            String videoChannelDefault = this.context.getString(R.string.video_channel_default);
            if (this.config == null) {
                return videoChannelDefault;
            }
            JSONObject jsonObj = this.config.get("setting");
            if (jsonObj == null) {
                return videoChannelDefault;
            }
            String test_videoChannelTemp = jsonObj.optString("set_dianbo");
            return TextUtils.isEmpty(test_videoChannelTemp) ? videoChannelDefault : test_videoChannelTemp;
        }
        return videoChannel;
    }

    /**
     * Parses the saved "live_channels" JSON array. Entries with an empty key or name are dropped,
     * and an unparsable string yields an empty list. With nothing saved, it returns one option
     * built from the default live resources.
     */
    public final List<ChannelOption> getLiveChannels() {
        if (this.context == null) {
            return new ArrayList<ChannelOption>();
        }
        List<ChannelOption> result = new ArrayList<ChannelOption>();
        String channelsStr = PreferenceHelper.getPreferenceString(this.context, "live_channels");
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(channelsStr)) {
            try {
                jsonArray = new JSONArray(channelsStr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject obj = (JSONObject)jsonArray.get(i);
                        String key = obj.optString( "key");
                        String name = obj.optString("name");
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
                            result.add(new ChannelOption(key, name));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            result.add(new ChannelOption(this.context.getResources().getString(R.string.live_channel_default), this.context.getResources().getString(R.string.live_channel_default_option)));
        }

        return result;
    }

    /**
     * Mirrors getLiveChannels for "video_channels", except that entries are kept even when key or
     * name is empty (optString gives "").
     */
    public final List<ChannelOption> getVideoChannels() {
        if (this.context == null) {
            return new ArrayList<ChannelOption>();
        }
        List<ChannelOption> result = new ArrayList<ChannelOption>();
        String channelsStr = PreferenceHelper.getPreferenceString(this.context, "video_channels");
        JSONArray array = null;
        if (!TextUtils.isEmpty(channelsStr)) {
            try {
                array = new JSONArray(channelsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject obj = (JSONObject) array.get(i);
                        result.add(new ChannelOption(obj.optString("key"), obj.optString("name")));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            result.add(new ChannelOption(this.context.getResources().getString(R.string.video_channel_default), context.getResources().getString(R.string.video_channel_default_option)));
        }

        return result;
    }

    /**
     * Returns the non-empty strings of uishow.ui_chouti; for example ["a","","b"] gives [a, b].
     * Returns null, not an empty list, when config, the section or the array is missing or has no
     * non-empty items.
     */
    public final List<String> getDrawerItems() {
        List<String> result = null;
        if (this.config != null) {
            JSONObject objConfig = this.config.get("uishow");
            if (objConfig != null) {
                JSONArray list = objConfig.optJSONArray("ui_chouti");
                if (list != null) {
                    List<String> itemList = new ArrayList<String>();
                    for (int i = 0; i < list.length(); i++) {
                        if (!TextUtils.isEmpty(list.optString(i))) {
                            itemList.add(list.optString(i));
                        }
                    }
                    if (!itemList.isEmpty()) {
                        result = itemList;
                    }
                }
            }
        }

        return result;
    }
}
