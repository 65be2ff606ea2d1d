/*
 * Lists the search hint words, one text row each. setData swaps in a new list and redraws; getView
 * puts the word both as text and as tag on the row's text view and hangs the shared listener on
 * it, so a tap hands the word to the screen.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of /search/tips while typing. Each row's text view carries its word as tag, and a tap
 * goes to the screen's onClick, which searches for it.
 */
final class HintAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;
    private List<String> words = new ArrayList<>();

    HintAdapter(Context context, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show on the next
     * redraw.
     */
    final void setData(List<String> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return words.size();
    }

    @Override
    public final Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_hint_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.search_hint_item_text);
        text.setText(words.get(position));
        // The tag is how the shared listener tells which word was tapped.
        text.setTag(words.get(position));
        text.setOnClickListener(listener);
        return convertView;
    }
}
