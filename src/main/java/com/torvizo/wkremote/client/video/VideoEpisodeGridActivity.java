/*
 * Shows the episode labels passed in the intent in a tappable view and hands the tapped position
 * back to the caller. onCreate reads the title and episode lists, turns a missing list into an
 * empty one, and builds one label per episode through getLabel. Subclasses change only the layout
 * and the label text, through getLayoutId and getLabel.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;

import java.util.ArrayList;

/**
 * All episodes of a series as a grid of numbers. A tap returns result 1001 with the episode's
 * position in MORETV_EPISODES_POSITION.
 */
public class VideoEpisodeGridActivity extends AboutActivity implements AdapterView.OnItemClickListener {
    ArrayList<String> titles;
    ArrayList<String> episodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId runs before any view lookup, so a subclass's layout must also hold an
        // AbsListView with the id video_episodes_list.
        setContentView(getLayoutId());
        setTitle(getString(R.string.video_episodes_all));
        Intent intent = getIntent();
        titles = intent.getStringArrayListExtra("INTENT_KEY_TITLE");
        episodes = intent.getStringArrayListExtra("INTENT_KEY_EPISODE");
        if (titles == null) {
            titles = new ArrayList<String>();
        }
        if (episodes == null) {
            episodes = new ArrayList<String>();
        }
        ArrayList<String> labels = new ArrayList<String>();
        // The label count follows episodes alone; titles may be shorter or empty, and only the
        // list subclass reads them.
        for (int i = 0; i < episodes.size(); i++) {
            labels.add(getLabel(i));
        }
        AbsListView listView = (AbsListView) findViewById(R.id.video_episodes_list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.video_episodes_item, R.id.video_episodes_item_text, labels));
        listView.setOnItemClickListener(this);
    }

    int getLayoutId() {
        return R.layout.video_episodes_grid_act;
    }

    String getLabel(int position) {
        return episodes.get(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position equals the index in episodes, because the labels were built in that
        // same order.
        Intent data = new Intent();
        data.putExtra("MORETV_EPISODES_POSITION", position);
        setResult(1001, data);
        finish();
    }
}
