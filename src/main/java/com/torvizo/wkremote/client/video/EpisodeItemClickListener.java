/*
 * Plays the episode at the clicked list position from the activity's loaded details, logging the
 * same analytics event as the episode buttons.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.widget.AdapterView;

final class EpisodeItemClickListener implements AdapterView.OnItemClickListener {

    final VideoDetailsTabAct activity;

    EpisodeItemClickListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Clicks do nothing until details have loaded with at least one episode.
        if (activity.videoData != null && activity.videoData.episodes != null && activity.videoData.episodes.size() != 0) {
            if (activity.videoData.episodes.size() >= position) {
                VideoData.EpisodeInfo episode = activity.videoData.episodes.get(position);
                activity.playEpisode(episode);
                com.umeng.analytics.MobclickAgent.onEvent(activity, "video_episodes_selected_detals", "video_details");
            }
        }
    }
}
