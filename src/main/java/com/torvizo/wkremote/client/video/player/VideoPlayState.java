/*
 * Holds the details of the video shown last and opens the control panel for a playing video. play
 * builds the intent for VideoPlayerControlActivity: when currentVideo has the same vid as the
 * playing video, its episodes go along as three parallel lists, plus its sid, content type and
 * picture; otherwise the lists are empty and only the vid is sent. openControlPanel just forwards
 * to play.
 */
package com.torvizo.wkremote.client.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvizo.wkremote.client.video.VideoData;
import com.torvizo.wkremote.client.video.VideoPlayerControlActivity;

import java.util.ArrayList;

/**
 * The video whose details were shown last, and the way into the control panel of the video
 * playing on the box.
 */
public final class VideoPlayState {
    private static VideoPlayState instance;
    public VideoData.VideoDetail currentVideo;

    private VideoPlayState() {
    }

    public static VideoPlayState getInstance() {
        // Created lazily on first use; the re-check inside the lock keeps two threads from each
        // creating an instance.
        if (instance == null) {
            synchronized (VideoPlayState.class) {
                if (instance == null) {
                    instance = new VideoPlayState();
                }
            }
        }
        return instance;
    }

    public void openControlPanel(Activity activity, VideoControlInfo info) {
        play(activity, info);
    }

    /**
     * Opens the control panel for the video in info; the episode list comes with it when that
     * video is currentVideo.
     */
    public void play(Context context, VideoControlInfo info) {
        // The three lists are always sent, empty when nothing matches, so the control panel gets
        // non-null lists from this path.
        ArrayList<String> sids = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> episodes = new ArrayList<String>();
        Intent intent = new Intent(context, VideoPlayerControlActivity.class);
        VideoData.VideoDetail video = currentVideo;
        // A null info.videoId never matches, so then only the vid extra, null, is sent.
        if (video != null && video.vid != null && video.vid.equals(info.videoId)) {
            if (video.episodes != null) {
                // The lists are filled in step, so index i in each describes the same episode,
                // which the control panel's episode tap relies on.
                for (VideoData.EpisodeInfo episode : video.episodes) {
                    sids.add(episode.sid);
                    titles.add(episode.title);
                    episodes.add(episode.episode);
                }
            }
            intent.putExtra("INTENT_KEY_MORETV_SID", video.sid);
            intent.putExtra("INTENT_KEY_CONTENT_TYPE", video.contentType);
            intent.putExtra("INTENT_KEY_VIDEO_IMAGE_URL", video.pic);
        }
        intent.putStringArrayListExtra("INTENT_KEY_SSIDS", sids);
        intent.putStringArrayListExtra("INTENT_KEY_TITLE", titles);
        intent.putStringArrayListExtra("INTENT_KEY_EPISODE", episodes);
        intent.putExtra("INTENT_KEY_VID", info.videoId);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
