/*
 * Lists every live channel with the programme on air. The list fills from the HDModel.ChannelList
 * bus event, and only while the fragment is resumed, because it registers in onResume and
 * unregisters in onPause. A tap turns the channel into a class item, saves it to the live history,
 * asks the TV to play it, and toasts the channel name.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-channels page: every channel of the channel list the live tab loads, with the programme
 * on air; a tap plays the channel on the TV and records it in the live history.
 */
public final class ChannelListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * A field of the fragment, so it outlives view recreation; a new view shows the channels
     * already received.
     */
    private final List<HDModel.Channel> channels = new ArrayList<HDModel.Channel>();
    private ChannelAdapter adapter;
    private View loadingView;
    private DisplayImageOptions iconOptions;

    /** The only caller passes "" (every channel); the list has no classes to pick from. */
    public static ChannelListFragment newInstance(String classify) {
        // The classify argument is ignored; every instance shows the full list.
        return new ChannelListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lv_channel_list_fragment, container, false);
        loadingView = view.findViewById(R.id.lv_channel_loading);
        // The loading view shows only while no list has arrived yet, for example on the first
        // creation.
        loadingView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_live_channels);
        builder.showImageOnLoading(R.drawable.default_live_channels);
        builder.showImageForEmptyUri(R.drawable.default_live_channels);
        // The same default channel icon stands for loading, failure and a missing icon URL.
        iconOptions = builder.build();
        adapter = new ChannelAdapter();
        ListView listView = (ListView) view.findViewById(R.id.lv_channel_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onChannelList(HDModel.ChannelList channelList) {
        // Each event carries the whole list, so the old entries are dropped rather than merged.
        channels.clear();
        channels.addAll(channelList.channels);
        // loadingView is already set here: events come only after onResume registers, which runs
        // after onCreateView.
        loadingView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes channels directly because the adapter draws rows from the same
        // list.
        HDClassifyItem item = channels.get(position).toClassifyItem();
        // The history entry is saved before playback is asked for, so it is kept whatever the TV
        // answers.
        LiveChannelHistory.saveHistory(getActivity(), item);
        // The live app name to use comes from RemoteConfig at tap time, not when the fragment was
        // created.
        LiveChannelLauncher.playChannel(getActivity(), getChildFragmentManager(), item,
                RemoteConfig.getInstance().getLiveChannelName());
        Toast.makeText(getActivity(), getString(R.string.lv_player_toast, item.name), Toast.LENGTH_SHORT).show();
    }

    final class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public HDModel.Channel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_channel_list_item, parent, false);
            }
            HDModel.Channel channel = getItem(position);
            ((TextView) convertView.findViewById(R.id.lb_all_contextlist_name)).setText(channel.name);
            ((TextView) convertView.findViewById(R.id.lb_all_contextlist_show)).setText(channel.time + "  " + channel.show);
            ImageLoader.getInstance().displayImage(channel.icon, (ImageView) convertView.findViewById(R.id.lb_all_contextlist_icon), iconOptions);
            return convertView;
        }
    }
}
