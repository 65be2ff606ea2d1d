/*
 * Adapter for the hotword list in TvInputActivity, with one row per string in the activity's
 * hotwords list. HotwordCallback fills that list and calls notifyDataSetChanged.
 */
package com.torvizo.wkremote.client.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

final class HistoryAdapter extends BaseAdapter {
    final TvInputActivity activity;

    HistoryAdapter(TvInputActivity tvInputActivity) {
        this.activity = tvInputActivity;
    }

    @Override
    public final Object getItem(int i) {
        // The index must be in 0 to size-1; unlike the history adapter, there is no extra row.
        return activity.hotwords.get(i);
    }

    @Override
    public final int getCount() {
        return activity.hotwords.size();
    }

    @Override
    public final long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView.
        View item = LayoutInflater.from(activity).inflate(R.layout.tvinput_listview_item, null);
        TextView itemTextView = (TextView) item.findViewById(R.id.item);
        itemTextView.setText(activity.hotwords.get(position));
        return item;
    }
}
