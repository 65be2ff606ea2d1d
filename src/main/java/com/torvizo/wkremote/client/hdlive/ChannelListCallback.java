/*
 * Turns the channel-list response into an HDModel.ChannelList and posts it on the shared EventBus,
 * where LiveBroadcastTabFragment is registered while it is resumed; a failed request is dropped
 * without any notice.
 */
package com.torvizo.wkremote.client.hdlive;

import com.torvizo.http.JsonCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelListCallback extends JsonCallback {

    final LiveBroadcastTabFragment owner;

    ChannelListCallback(final LiveBroadcastTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        HDModel.ChannelList channelList = new HDModel.ChannelList();
        // A missing or wrong-typed required field aborts the whole loop, but channels parsed
        // before the bad entry stay in the list and are still posted.
        try {
            JSONArray channels = jsonObject.getJSONArray("data");
            HDModel.Channel channel;
            for (int i = 0; i < channels.length(); i++) {
                channel = new HDModel.Channel();
                JSONObject aChannel = channels.getJSONObject(i);
                // wkid, name and time are required because getString throws when they are absent;
                // the remaining fields fall back to an empty string through optString.
                channel.wkid = aChannel.getString("wkid");
                channel.name = aChannel.getString("name");
                channel.time = aChannel.getString("time");
                channel.show = aChannel.optString("show");
                channel.icon = aChannel.optString("icon");
                channel.intent = aChannel.optString("intent");
                channel.dsj = aChannel.optString("dsj");
                channel.dsm = aChannel.optString("dsm");
                channel.vst = aChannel.optString("vst");
                channelList.channels.add(channel);
            }
        } catch (JSONException ignored) {
            // do nothing
        }
        // Posted even when parsing failed or data was empty, so subscribers may receive an empty
        // or partial list.
        com.torvizo.wkremote.client.event.EventBus.getInstance().post(channelList);
    }

    @Override
    public final void onFailure(String s) {
        // do nothing
    }
}
