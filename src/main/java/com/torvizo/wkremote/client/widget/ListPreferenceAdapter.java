/*
 * Adapter for ListPreferenceActivity's channel list, with one row per entry in activity.channels.
 * Each row shows the channel name and a check icon, and the icon is shown only on the row whose
 * index equals activity.position. Rows are recycled through a ListPreferenceViewHolder stored in
 * the view tag.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.RemoteConfig;

final class ListPreferenceAdapter extends BaseAdapter {
    final ListPreferenceActivity activity;

    ListPreferenceAdapter(ListPreferenceActivity listPreferenceActivity) {
        this.activity = listPreferenceActivity;
    }

    @Override
    public final int getCount() {
        return this.activity.channels.size();
    }

    @Override
    public final Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every row, so row data must be read
        // from activity.channels by position.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.setting_listview__videoitem, viewGroup, false);
            view.setTag(this.activity.new ListPreferenceViewHolder());
        }
        ListPreferenceActivity.ListPreferenceViewHolder prefViewHolder = (ListPreferenceActivity.ListPreferenceViewHolder) view.getTag();
        // The holder's views are looked up again on every bind, whether the row was recycled or
        // not.
        prefViewHolder.icon = (ImageView) view.findViewById(R.id.setting_listview_check);
        prefViewHolder.title = (TextView) view.findViewById(R.id.setting_listview_name);
        prefViewHolder.title.setText(((RemoteConfig.ChannelOption) this.activity.channels.get(i)).name);
        // 8 and 0 are View.GONE and View.VISIBLE. Example: with position 2, only the third row
        // shows the check.
        prefViewHolder.icon.setVisibility(this.activity.position != i ? 8 : 0);
        return view;
    }
}
