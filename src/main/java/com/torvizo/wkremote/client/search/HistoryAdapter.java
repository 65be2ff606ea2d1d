/*
 * Builds the starting panel as one flat row list of three kinds: the history words list, a title's
 * string id, or a recommended name. setData and setRecommend each rebuild it, and getItemViewType
 * picks the layout by the row's class, so the list reuses only views of the same kind.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.search.result.AppItem;
import com.torvizo.wkremote.client.search.result.SearchResult;
import com.torvizo.wkremote.client.search.result.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The main search screen's starting panel: one row with up to 4 history words and the delete
 * button, then the recommended videos and apps of /search/tuijian1, each under a title with its
 * "more" link. Recommended names are rows like the hints (text view tagged with the word). Every
 * tap goes to the screen's onClick.
 */
final class HistoryAdapter extends BaseAdapter {
    private static final int[] WORD_IDS = {R.id.global_search_history0, R.id.global_search_history1,
            R.id.global_search_history2, R.id.global_search_history3};

    private final Context context;
    private final View.OnClickListener listener;
    private List<String> words;
    /**
     * Names only, copied out of the last setRecommend reply, so the reply itself is not held.
     */
    private final List<String> videos = new ArrayList<>();
    private final List<String> apps = new ArrayList<>();
    // the history list, a title's string id, or a recommended name
    private final List<Object> rows = new ArrayList<>();

    HistoryAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    final void setData(List<String> words) {
        this.words = words;
        build();
    }

    /**
     * Old recommendations are cleared first, so a new reply replaces them rather than adding to
     * them.
     */
    final void setRecommend(SearchResult recommend) {
        videos.clear();
        apps.clear();
        for (VideoItem video : recommend.videos) {
            videos.add(video.itemName);
        }
        for (AppItem app : recommend.apps) {
            apps.add(app.title);
        }
        build();
    }

    /**
     * Order is history row, video title and names, app title and names, with each section left out
     * when empty; 2 words, 3 videos and no apps give 5 rows: the words list, the video title and 3
     * names.
     */
    private void build() {
        rows.clear();
        if (words != null && !words.isEmpty()) {
            rows.add(words);
        }
        if (!videos.isEmpty()) {
            rows.add(R.string.global_search_recommend_video);
            rows.addAll(videos);
        }
        if (!apps.isEmpty()) {
            rows.add(R.string.global_search_recommend_app);
            rows.addAll(apps);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // Three layouts, matching the three values getItemViewType returns, so a recycled view
        // always has the layout of its row.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        Object row = rows.get(position);
        // Titles are Integer string ids and names are Strings, so the class alone tells the row
        // kind.
        return row instanceof List ? 0 : row instanceof Integer ? 1 : 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Object row = rows.get(position);
        switch (getItemViewType(position)) {
            case 0: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.global_search_history_item, parent, false);
                    // The delete button's listener is set only when the layout is made, since it
                    // never changes between binds.
                    convertView.findViewById(R.id.global_search_history_delete).setOnClickListener(listener);
                }
                List<?> list = (List<?>) row;
                // Shows the first four words in the four fixed slots and hides the slots past the
                // list's end; words beyond four are not shown.
                for (int i = 0; i < WORD_IDS.length; i++) {
                    TextView word = (TextView) convertView.findViewById(WORD_IDS[i]);
                    if (i < list.size()) {
                        word.setText(list.get(i).toString());
                        word.setVisibility(View.VISIBLE);
                        word.setOnClickListener(listener);
                    } else {
                        word.setVisibility(View.GONE);
                    }
                }
            } break;
            case 1: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.global_search_recommend_title, parent, false);
                }
                int title = (Integer) row;
                ((TextView) convertView.findViewById(R.id.global_search_recommend_title)).setText(title);
                View videoMore = convertView.findViewById(R.id.global_search_video_more);
                View appMore = convertView.findViewById(R.id.global_search_main_app_more);
                // Each title shows only its own "more" link, and a recycled title view is reset
                // both ways.
                videoMore.setVisibility(title == R.string.global_search_recommend_video ? View.VISIBLE : View.GONE);
                appMore.setVisibility(title == R.string.global_search_recommend_app ? View.VISIBLE : View.GONE);
                videoMore.setOnClickListener(listener);
                appMore.setOnClickListener(listener);
            } break;
            default: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.search_hint_item, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.search_hint_item_text);
                text.setText(row.toString());
                // Tagged like a hint row, so the screen's onClick handles a recommended name as it
                // handles a hint word.
                text.setTag(row);
                text.setOnClickListener(listener);
            } break;
        }
        return convertView;
    }
}
