/*
 * Reacts to player actions by code. Code 300 hides loading and shows the score dialog. Code 200
 * opens VideoPlayerControlActivity with the episode list and the video's identifiers from the
 * loaded details. Any other code does nothing.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;

import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.video.player.PlayerControl;

import java.util.ArrayList;

final class PlayerActionListener implements PlayerControl.ActionListener {

    final VideoDetailsTabAct activity;

    PlayerActionListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerAction(int actionCode) {
        if (actionCode == 300) {
            if (activity.resumed7) {
                activity.dismissLoading();
                if (activity.resumed7) {
                    PreferenceUtil.showScoreDialog(activity, activity.getSupportFragmentManager(), 166);
                }
            }
        } else if (actionCode == 200) {
            // These are three parallel lists, so index i in each refers to the same episode. When
            // details are not loaded they stay empty, but they are still sent.
            ArrayList<String> sids = new ArrayList<String>();
            ArrayList<String> titles = new ArrayList<String>();
            ArrayList<String> episodes = new ArrayList<String>();
            if (!(activity.videoData == null || activity.videoData.episodes == null)) {
                for (int i = 0; i < activity.videoData.episodes.size(); i++) {
                    VideoData.EpisodeInfo info = activity.videoData.episodes.get(i);
                    sids.add(info.sid);
                    titles.add(info.title);
                    episodes.add(info.episode);
                }
            }
            // The activity is opened even before details load. In that case it gets only the empty
            // lists and none of the video extras.
            Intent intent = new Intent(activity, VideoPlayerControlActivity.class);
            intent.putStringArrayListExtra("INTENT_KEY_SSIDS", sids);
            intent.putStringArrayListExtra("INTENT_KEY_TITLE", titles);
            intent.putStringArrayListExtra("INTENT_KEY_EPISODE", episodes);
            // videoData fields are only added once it has been loaded, as in the loop above.
            if (activity.videoData != null) {
                intent.putExtra("INTENT_KEY_MORETV_SID", activity.videoData.sid);
                intent.putExtra("INTENT_KEY_CONTENT_TYPE", activity.videoData.contentType);
                intent.putExtra("INTENT_KEY_VIDEO_IMAGE_URL", activity.videoData.pic);
                intent.putExtra("INTENT_KEY_VID", activity.videoData.vid);
            }
            activity.startActivity(intent);
        }
    }
}
