/*
 * Takes the server's reply for the loader's watch history and marks the local history entries the
 * reply names with a red point. When at least one entry is marked, it sets a saved preference
 * flag. The loader's loading flag is cleared on both success and failure. The result is dropped
 * when the loader's activity reference is empty, and array replies are ignored.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.content.Context;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.Util.PreferenceUtils;
import com.torvizo.wkremote.client.api.ApiBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistorySyncListener implements ApiBase.ResponseListener {

    final VideoHistoryLoader host;

    public HistorySyncListener(VideoHistoryLoader host) {
        this.host = host;
    }
    @Override
    public final void onArray(JSONArray response) { }

    @Override
    public final void onObject(JSONObject response) {
        // Cleared before the activity check, so the flag is reset even when the result is
        // discarded.
        this.host.loading = false;
        Activity activity = this.host.activityRef.get();
        if (activity == null) {
            return;
        }
        List<VideoHistoryModel> redPointModelList = new ArrayList<VideoHistoryModel>();
        List<String> query = new ArrayList<String>();
        // Collects each distinct source once. These become the keys looked up under "data", and
        // host.history must be non-null at this point.
        for (VideoHistoryModel videoHistory : host.history) {
            if (!query.contains(videoHistory.videoFrom)) {
                query.add(videoHistory.videoFrom);
            }
        }
        JSONObject jsonObject = response.optJSONObject("data");
        if (jsonObject != null) {
            for (String key : query) {
                JSONArray data = jsonObject.optJSONArray(key);
                if (data == null) {
                    // The first source missing from the reply stops reading for every later
                    // source, not just this one. For example, sources [a, b, c] with no "b" key
                    // read only a.
                    break;
                }
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject object = data.optJSONObject(i);
                    if (object == null) {
                        // A non-object element ends the whole method, so nothing is marked and the
                        // preference is not written.
                        return;
                    }
                    VideoHistoryModel model = new VideoHistoryModel();
                    model.videoPsid = object.optString("psid");
                    model.episodesSid = object.optString("ssid");
                    model.contentType = object.optString("contentType");
                    model.episodesTitle = object.optString("title");
                    model.episode = object.optString("episode");
                    redPointModelList.add(model);
                }
            }

            // Mark local histories that have a newer episode on the server
            boolean isMark = false;
            if (host.history != null) {
                for (VideoHistoryModel local : host.history) {
                    for (VideoHistoryModel history : redPointModelList) {
                        // Entries are matched by psid only; the episode fields read from the
                        // server are not compared. The break stops after the first match for each
                        // local entry.
                        if (local.videoPsid.equals(history.videoPsid)) {
                            VideoHistoryManager.markRedPoint(activity, local, true);
                            isMark = true;
                            break;
                        }
                    }
                }
            }
            // The flag is only ever set to true here and is never cleared by this class.
            if (isMark) {
                PreferenceUtils.saveVideoHistoryIcon(activity.getSharedPreferences("preference", Context.MODE_PRIVATE), true);
            }
        }
    }

    @Override
    public final void onFailure(Throwable error) { this.host.loading = false; }
}
