/*
 * Feeds the history list in TvInputActivity: rows 0 to n-1 show the activity's history strings,
 * and one extra last row shows a clear label. A click on that label wipes the stored cache. The
 * adapter reads the activity's history list directly, so the activity must call
 * notifyDataSetChanged after changing that list.
 */
package com.torvizo.wkremote.client.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

final class CacheAdapter extends BaseAdapter {
    final TvInputActivity activity;

    CacheAdapter(TvInputActivity tvInputActivity) {
        this.activity = tvInputActivity;
    }

    @Override
    public final Object getItem(int i) {
        // With 3 history entries getCount is 4, so index 3 (the clear row) returns an empty string
        // instead of reading past the end of the list.
        if (i >= getCount() - 1) {
            return "";
        }
        return activity.history.get(i);
    }

    /**
     * An empty history gives no rows at all, so the clear row is not shown either.
     */
    @Override
    public final int getCount() {
        // an extra last row clears the history
        return activity.history.size() == 0 ? 0 : (activity.history.size() + 1);
    }

    @Override
    public final long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView.
        View item = LayoutInflater.from(activity).inflate(R.layout.tvinput_listview_item, null);
        TextView itemTextView = (TextView) item.findViewById(R.id.item);
        if (position == getCount() - 1) {
            itemTextView.setText(activity.getResources().getString(R.string.tv_input_clean_cache));
            itemTextView.setGravity(Gravity.CENTER);
            // The listener sits on the TextView itself, so tapping the label's text clears the
            // history.
            itemTextView.setOnClickListener(new ClearCacheClickListener(this));
        } else {
            itemTextView.setText(activity.history.get(position));
        }
        return item;
    }
}
