/*
 * Shows the live channels played last as an expandable list, one group per channel with its icon,
 * name, programme on air and a play button, and their programme days as children. Each resume
 * re-registers on the EventBus and reloads the rows from LiveChannelHistory; each channel list
 * event then updates the shows on air. Programme days come through channelMap, which the adapter
 * reads by wkid, and the static helpers let code outside the fragment drive its loading view,
 * error toast and expansion.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live history page: the channels played last, each with a play button; a tap on a channel
 * opens its programme days (/zhibo/gshow).
 */
public final class HistoryFragment extends BaseFragment {

    /**
     * Replaced wholesale by loadHistory; the adapter reads it on each call, so rows follow the
     * newest list after notifyDataSetChanged.
     */
    public List<HDClassifyItem> classifyItems = new ArrayList<HDClassifyItem>();
    /** Programme days by wkid, filled by historyCallback and kept while the page lives. */
    public Map<String, List<HDModel.Group>> channelMap = new HashMap<String, List<HDModel.Group>>();
    public ChildAdapter adapter;
    public HistoryDataCallback historyCallback = new HistoryDataCallback(this);
    public AppStatTask appStatTask;

    private ExpandableListView listView;
    private View loadingView;
    private DisplayImageOptions iconOptions;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Static so other code can drive the private views; it does nothing before onCreateView has
     * found them.
     */
    static void setLoading(HistoryFragment fragment, boolean loading) {
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * getActivity is null once the fragment is detached, and a late reply must not toast then.
     */
    static void showLoadError(HistoryFragment fragment) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.lv_load_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Position is a group index into classifyItems; the call is dropped while listView is unset.
     */
    static void expandGroup(HistoryFragment fragment, int position) {
        if (fragment.listView != null) {
            fragment.listView.expandGroup(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lv_history_fragment, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.lv_history_list);
        loadingView = view.findViewById(R.id.lv_history_loading);
        // Icons are cached in memory and on disk, and default_live_channels stands in while
        // loading, on failure and when the icon URI is empty.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_live_channels);
        builder.showImageOnLoading(R.drawable.default_live_channels);
        builder.showImageForEmptyUri(R.drawable.default_live_channels);
        iconOptions = builder.build();
        adapter = new ChildAdapter();
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new HistoryGroupClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so channel list events reach onChannelList
        // just while the page is in front.
        EventBus.getInstance().register(this);
        loadHistory();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    /** Reloads when the page is swiped to, so a channel played on the other page shows. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isInResumedState check keeps loadHistory, which needs listView and adapter, from
        // running on a hint that comes while the page is not resumed.
        if (isVisibleToUser && isInResumedState()) {
            loadHistory();
        }
    }

    /** The rows are read again, so every row is collapsed first: positions may have moved. */
    private void loadHistory() {
        // Uses the old list's size, before it is replaced, so every group that could be open is
        // closed.
        for (int i = 0; i < classifyItems.size(); i++) {
            listView.collapseGroup(i);
        }
        classifyItems = LiveChannelHistory.getHistory(getActivity());
        adapter.notifyDataSetChanged();
    }

    /** Each channel list reply brings the programme on air now for the rows shown. */
    @Subscribe
    public void onChannelList(HDModel.ChannelList channelList) {
        // Matches each row to the reply by wkid; a row with no match keeps its old show, and only
        // the in-memory item changes, as nothing here saves it.
        for (HDClassifyItem item : classifyItems) {
            for (HDModel.Channel channel : channelList.channels) {
                if (channel.wkid.equals(item.wkid)) {
                    item.currentShow = channel.show;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Groups are the channels, children their programme days. */
    final class ChildAdapter extends BaseExpandableListAdapter {
        /**
         * The enclosing fragment, held as a field of the adapter.
         */
        final HistoryFragment fragment = HistoryFragment.this;
        private final PlayClickListener playListener = new PlayClickListener(this);

        @Override
        public int getGroupCount() {
            return classifyItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A channel whose days are not in channelMap yet has no children, so expanding it
            // shows nothing until they arrive.
            List<HDModel.Group> days = channelMap.get(classifyItems.get(groupPosition).wkid);
            return days == null ? 0 : days.size();
        }

        @Override
        public HDClassifyItem getGroup(int groupPosition) {
            return classifyItems.get(groupPosition);
        }

        @Override
        public HDModel.Group getChild(int groupPosition, int childPosition) {
            // Only reached for a child position under getChildrenCount, so the map entry exists
            // here.
            return channelMap.get(classifyItems.get(groupPosition).wkid).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift whenever loadHistory reorders the rows.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_history_group_item, parent, false);
            }
            HDClassifyItem item = getGroup(groupPosition);
            ((TextView) convertView.findViewById(R.id.lv_history_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.lv_history_show)).setText(item.currentShow);
            // Every field is set again on each call, since a recycled convertView still holds
            // another channel's values.
            ImageLoader.getInstance().displayImage(item.icon, (ImageView) convertView.findViewById(R.id.lv_history_icon), iconOptions);
            View play = convertView.findViewById(R.id.lv_history_play);
            // The shared playListener reads the channel from the button's tag, so the tag must be
            // reset with each bind.
            play.setTag(item);
            play.setOnClickListener(playListener);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_history_child_item, parent, false);
            }
            HDModel.Group day = getChild(groupPosition, childPosition);
            // Joins the day's programmes one per line as time, two spaces, name; two programmes
            // give "19:00  News\n19:30  Weather", and a day with no items leaves the text empty.
            StringBuilder programmes = new StringBuilder();
            for (HDModel.Program program : day.items) {
                if (programmes.length() > 0) {
                    programmes.append('\n');
                }
                programmes.append(program.time).append("  ").append(program.name);
            }
            ((TextView) convertView.findViewById(R.id.lv_history_day)).setText(day.time);
            ((TextView) convertView.findViewById(R.id.lv_history_programmes)).setText(programmes);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows only display programmes; they take no taps.
            return false;
        }
    }
}
