/*
 * Parses the video detail API response into a new VideoData.VideoDetail that replaces the
 * activity's current one. It then publishes that detail as the current video and refreshes the
 * details view. The response is dropped if the activity is no longer resumed, or if its vid
 * differs from the one currently shown, so a reply for another video cannot overwrite the shown
 * one. Episodes are parsed only when contentType is present. Direct play and the poster load run
 * after parsing, so both see the new data.
 */
package com.torvizo.wkremote.client.video;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.video.player.VideoPlayState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoDetailCallback implements ApiBase.ResponseListener {

    final VideoDetailsTabAct activity;

    VideoDetailCallback(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onObject(JSONObject jsonObject) {
        if (activity.resumed7) {
            try {
                JSONObject detailObject = jsonObject.getJSONObject("data").getJSONObject("detail");
                // The keys vid, itemname and from are read with getString, which throws if a key
                // is missing. If any is absent, parsing is skipped but the old data is still
                // published and refreshed below.
                if (detailObject.has("vid") && detailObject.has("itemname") && detailObject.has("from")) {
                    String vid = detailObject.getString("vid").trim();
                    // Precondition: activity.videoData is non-null with a vid. A reply for a
                    // different vid returns without publishing or refreshing.
                    if (!activity.videoData.vid.equals(vid)) {
                        return;
                    }
                    // Captured before videoData is replaced: the poster is loaded below only if
                    // the old detail had no picture, so a poster already shown is not loaded
                    // again.
                    boolean shouldLoadImage = TextUtils.isEmpty(activity.videoData.pic);
                    activity.videoData = new VideoData.VideoDetail();
                    activity.videoData.vid = vid;
                    activity.videoData.name = detailObject.getString("itemname").trim();
                    // optString and optInt give an empty string or 0 for missing keys, so absent
                    // optional fields never abort parsing.
                    activity.videoData.pic = detailObject.optString("pic").trim();
                    activity.videoData.description = detailObject.optString("desc").trim();
                    activity.videoData.director = detailObject.optString("director").trim();
                    activity.videoData.starring = detailObject.optString("starring").trim();
                    activity.videoData.area = detailObject.optString("area").trim();
                    activity.videoData.year = detailObject.optString("year").trim();
                    activity.videoData.genre = detailObject.optString("tag").trim();
                    activity.videoData.tnum = detailObject.optInt("tnum");
                    activity.videoData.from = detailObject.getString("from").trim();
                    activity.videoData.type = detailObject.optString("type").trim();
                    activity.videoData.contentType = detailObject.optString("contentType");
                    activity.videoData.sid = detailObject.optString("sid");
                    activity.videoData.episode = detailObject.optString("episode");
                    activity.videoData.intent = detailObject.optString("intent");
                    activity.videoData.wkVideoType = detailObject.optString("wkvideotype");
                    // Without contentType, episodes is not set here. With it, the list exists even
                    // when the array is missing; for example, contentType with no episodes key
                    // gives an empty list.
                    if (!TextUtils.isEmpty(activity.videoData.contentType)) {
                        JSONArray array = detailObject.optJSONArray("episodes");
                        JSONObject object = null;
                        activity.videoData.episodes = new ArrayList<VideoData.EpisodeInfo>();
                        if (array != null) {
                            for (int j = 0; j < array.length(); j++) {
                                // getJSONObject throws if an element is not an object. Control
                                // then jumps to the catch, leaving the new videoData partly filled
                                // and neither published nor refreshed.
                                object = array.getJSONObject(j);
                                VideoData.EpisodeInfo episode = new VideoData.EpisodeInfo();
                                episode.sid = object.optString("ssid");
                                episode.title = object.optString("title");
                                episode.episode = object.optString("episode");
                                episode.json = object.optString("intent");
                                activity.videoData.episodes.add(episode);
                            }
                        }
                    }
                    // Playback starts only after the new details, including episodes, are in
                    // place.
                    if (activity.directPlay) {
                        activity.playMovie();
                    }
                    if (!TextUtils.isEmpty(activity.videoData.pic)) {
                        if (shouldLoadImage) {
                            ImageLoader.getInstance().loadImage(activity.videoData.pic, activity.imageOptions, activity.imageListener);
                        }
                    }
                }
                // This is also reached when a required key is missing; in that case the unchanged
                // videoData is published.
                VideoPlayState.getInstance().currentVideo = (activity.videoData);
                activity.refreshDetails();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onArray(JSONArray jsonArray) {
    }

    /**
     * Array responses and failures are ignored, leaving the details as they were.
     */
    @Override
    public void onFailure(Throwable throwable) {
    }
}
