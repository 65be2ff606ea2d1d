/*
 * Handles taps on the two episode buttons of the details screen by playing the episode stored in
 * the tapped button's tag and logging an analytics event; other view ids are ignored.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;

import com.torvizo.wkremote.client.R;

final class EpisodeButtonClickListener implements View.OnClickListener {

    final VideoDetailsTabAct activity;

    EpisodeButtonClickListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_stub_show_index0:
            case R.id.video_stub_show_index1:
                // The tag must hold a VideoData.EpisodeInfo; if it is null, null is passed on to
                // playEpisode.
                VideoData.EpisodeInfo episode = (VideoData.EpisodeInfo) v.getTag();
                activity.playEpisode(episode);
                com.umeng.analytics.MobclickAgent.onEvent(activity, "video_episodes_selected_detals", "video_details");
                return;
            default:
                break;
        }
    }
}
