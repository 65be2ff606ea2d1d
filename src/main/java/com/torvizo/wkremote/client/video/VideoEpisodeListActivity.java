package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;

/**
 * All episodes of a variety show or documentary as a list of episode and title.
 */
public class VideoEpisodeListActivity extends VideoEpisodeGridActivity {

    @Override
    int getLayoutId() {
        return R.layout.video_episodes_list_act;
    }

    @Override
    String getLabel(int position) {
        // Titles may be shorter than episodes. An episode without a title gives a label such as
        // "12 " with a trailing space.
        String title = position < titles.size() ? titles.get(position) : "";
        return episodes.get(position) + " " + title;
    }
}
