/*
 * Singleton that plays a video or one episode on the current box in two asynchronous steps. play()
 * checks that a device is selected, saves the watch history and passes 120 to VersionChecker.
 * PlayCallback then sends a GET built by buildMoreTvUrl with the episode's or the video's sid.
 * PlayResponseHandler reads the reply body and either marks the video as playing or asks the user
 * to install. Failures only post toasts or analytics events, and nothing is retried.
 */
package com.torvizo.wkremote.client.video.player;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.video.VideoData;
import com.torvizo.wkremote.client.video.VideoHistoryManager;

import org.apache.http.Header;

/**
 * Plays a MoreTV ("dsm") video, or one of its episodes, on the box through the helper's more_tv
 * action, after the helper version check (120). The play is recorded in the watch history.
 */
public final class MoreTvPlayer {
    private static MoreTvPlayer instance;

    private MoreTvPlayer() {
    }

    public static MoreTvPlayer getInstance() {
        // The lock is only taken while instance is still null, so later calls skip
        // synchronization.
        if (instance == null) {
            synchronized (MoreTvPlayer.class) {
                if (instance == null) {
                    instance = new MoreTvPlayer();
                }
            }
        }
        return instance;
    }

    public void play(Activity activity, FragmentManager fm, VideoData.VideoDetail video, VideoData.EpisodeInfo episode, PlayerControl.ActionListener listener) {
        UdpClient.getInstance();
        DeviceInfo device = UdpClient.getCurrentDevice();
        // With no box or no address, the user is sent to the device picker and nothing is played
        // or saved.
        if (device == null || device.address == null) {
            com.umeng.analytics.MobclickAgent.onEvent(activity, "push_moretv_apk_failed_device_null");
            activity.startActivity(new Intent(activity, DeviceFragmentActivity.class));
            return;
        }
        // History is saved before the version check, so the play is recorded even if the helper is
        // outdated or the request fails.
        VideoHistoryManager.saveHistory(activity, VideoHistoryModel.getVideoEpisodesHistoryAdapter(video, episode));
        VersionChecker.getInstance().checkWithResources(activity, 120, fm, R.string.video_server_outdated_msg, R.string.video_upgrade_msg, new PlayCallback(activity, video, episode, listener));
    }

    static final class PlayCallback implements VersionChecker.VersionCheckCallback {
        final Activity activity;
        final VideoData.VideoDetail video;
        final VideoData.EpisodeInfo episode;
        final PlayerControl.ActionListener listener;

        PlayCallback(Activity activity, VideoData.VideoDetail video, VideoData.EpisodeInfo episode, PlayerControl.ActionListener listener) {
            this.activity = activity;
            this.video = video;
            this.episode = episode;
            this.listener = listener;
        }

        @Override
        public void onResult(boolean needUpdate) {
            // An outdated helper (needUpdate) gets the upgrade prompt instead.
            if (!needUpdate) {
                // An episode's sid wins over the video's; with no episode, the whole video's sid
                // is sent.
                String linkData = episode != null ? episode.sid : video.sid;
                UdpClient.getInstance();
                // The sid is also handed to the handler so it can be stored in the control info on
                // success.
                CachedHttpClient.getInstance().get(RemoteUrlBuilder.buildMoreTvUrl(UdpClient.getCurrentDevice(), linkData), null, new PlayResponseHandler(this, linkData));
            }
        }
    }

    static final class PlayResponseHandler extends AsyncHttpResponseHandler {
        final PlayCallback request;
        final String linkData;

        PlayResponseHandler(PlayCallback request, String linkData) {
            this.request = request;
            this.linkData = linkData;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            Activity activity = request.activity;
            // Any reply other than "success" means MoreTV is not installed on the box.
            if ("success".equals(new String(body))) {
                Toast.makeText(activity, R.string.video_open_success, Toast.LENGTH_SHORT).show();
                VideoControlInfo info = new VideoControlInfo();
                info.playState = 1;
                info.videoName = request.video.name;
                info.videoId = request.video.vid;
                info.sid = linkData;
                // The title is the episode's when one was chosen, otherwise the video's name.
                info.title = request.episode != null ? request.episode.title : request.video.name;
                VideoPlayState.getInstance().currentVideo = request.video;
                VideoHistory.getInstance().onPlaying(info);
                if (request.listener != null) {
                    // The listener gets 200 when the VIDEO_CONTROL_USABLE config is 1 or unset
                    // (default 1), and 300 for any other value.
                    request.listener.onPlayerAction(PreferenceUtil.getConfigInt(activity, "VIDEO_CONTROL_USABLE", 1) == 1 ? 200 : 300);
                }
            } else {
                Toast.makeText(activity, R.string.moretv_video_open_install, Toast.LENGTH_SHORT).show();
                com.umeng.analytics.MobclickAgent.onEvent(activity, "install_moretv_apk");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            // A network failure shows the user nothing; only an analytics event is posted.
            com.umeng.analytics.MobclickAgent.onEvent(request.activity, "push_moretv_apk_failed_device_connect");
        }
    }
}
