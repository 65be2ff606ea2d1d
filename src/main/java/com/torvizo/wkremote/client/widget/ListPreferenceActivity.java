/*
 * Shows a list of channel options for one preference and records the user's choice. onCreate reads
 * the preference key, the title and the initially checked position from the launching intent, and
 * picks the live or video channel list from RemoteConfig by that key. It then attaches an adapter
 * and an item click listener, both built with this activity. saveCheckedChannel reads the shared
 * channels, key and position fields, so it relies on onCreate having run and on position pointing
 * into channels.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.RemoteConfig;

import java.util.List;

public class ListPreferenceActivity extends AboutActivity {


    /**
     * Set only for the keys live_channel and video_channel; any other key leaves it null.
     */
    List<RemoteConfig.ChannelOption> channels;
    String key;
    /**
     * Index into channels of the checked option; it starts from the intent's checkedPosition
     * extra, which defaults to 0.
     */
    int position;
    private BaseAdapter adapter = new ListPreferenceAdapter(this);
    private AdapterView.OnItemClickListener itemClickListener = new ListPreferenceItemClickListener(ListPreferenceActivity.this);

    // Reports the checked channel's name and stores its key under the preference key.
    static void saveCheckedChannel(ListPreferenceActivity activity) {
        String channel = activity.channels.get(activity.position).name;
        if (activity.key.equals("live_channel")) {
            MobclickAgent.onEvent(activity, "SETTING_LIVE_CHANNEL_CHANGED", channel);
        } else if (activity.key.equals("video_channel")) {
            MobclickAgent.onEvent(activity, "SETTING_VOD_CHANNEL_CHANGED", channel);
        }
        // Stores the channel's key, not its display name, under the preference key in the private
        // preference file; apply writes to disk asynchronously.
        SharedPreferences.Editor editor = activity.getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
        editor.putString(activity.key, activity.channels.get(activity.position).key);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_preference_activity);
        Intent intent = getIntent();
        setTitle(intent.getCharSequenceExtra("title"));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0);
        }
        key = intent.getStringExtra("key");
        position = intent.getIntExtra("checkedPosition", 0);
        // The key extra must be present, since equals is called on it directly.
        if (key.equals("live_channel")) {
            channels = RemoteConfig.getInstance().getLiveChannels();
        } else if (key.equals("video_channel")) {
            channels = RemoteConfig.getInstance().getVideoChannels();
        }

        ListView listViewPreference = (ListView) findViewById(R.id.lv_preference);
        listViewPreference.setAdapter(adapter);
        listViewPreference.setOnItemClickListener(itemClickListener);
    }

    public final class ListPreferenceViewHolder {

        TextView title;
        ImageView icon;
    }


}
