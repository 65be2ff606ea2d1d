/*
 * Shows how many history rows are marked valid, counted with the where clause IS_VALID = 1 and no
 * arguments. When the app's databaseReady flag is still false, the count is not queried and 0 is
 * shown instead. The number fills the achievement string's placeholder.
 */
package com.torvizo.wkremote.client.videohistory;

import android.os.Bundle;
import android.widget.TextView;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;

/**
 * "My achievement": how many videos the watch history holds.
 */
public class VideoHistoryShareActivity extends AboutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_history_share_act);
        setTitle(getString(R.string.video_history_achievement_title));
        // The history keeps one valid row per video.
        long count = MyApp.getInstance(this).databaseReady.get()
                ? VideoHistoryModel.count(VideoHistoryModel.class, "IS_VALID = 1", null) : 0;
        ((TextView) findViewById(R.id.video_history_share_count)).setText(
                getString(R.string.video_history_achievement_count, count));
    }
}
