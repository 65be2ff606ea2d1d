/*
 * Parses a search response into three lists: videos, apps and live items. Each list is filled from
 * the "subitem" array of its own section object. Missing sections, missing arrays and array
 * entries that are not objects are skipped, so the lists stay empty rather than null.
 */
package com.torvizo.wkremote.client.search.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResult {
    /**
     * The lists start non-null, so callers can iterate them without checks even after the
     * no-argument constructor.
     */
    public List<VideoItem> videos = new ArrayList<>();
    public List<AppItem> apps = new ArrayList<>();
    public List<LiveItem> lives = new ArrayList<>();

    public SearchResult() {

    }

    /**
     * A null result leaves all three lists empty. Sections are read in the order video, appstore,
     * live, and each list keeps its array order.
     */
    public SearchResult(JSONObject result) {
        if (result != null) {
            JSONObject video = result.optJSONObject("video");
            if (video != null) {
                JSONArray subVideos = video.optJSONArray("subitem");
                if (subVideos != null) {
                    for (int i = 0; i < subVideos.length(); i++) {
                        JSONObject v = subVideos.optJSONObject(i);
                        if (v != null) {
                            videos.add(new VideoItem(v));
                        }
                    }
                }
            }
            JSONObject appstore = result.optJSONObject("appstore");
            if (appstore != null) {
                JSONArray subAppstores = appstore.optJSONArray("subitem");
                if (subAppstores != null) {
                    for (int i = 0; i < subAppstores.length(); i++) {
                        JSONObject app = subAppstores.optJSONObject(i);
                        if (app != null) {
                            apps.add(new AppItem(app));
                        }
                    }
                }
            }
            JSONObject live = result.optJSONObject("live");
            if (live != null) {
                JSONArray subVideos = live.optJSONArray("subitem");
                if (subVideos != null) {
                    for (int i = 0; i < subVideos.length(); i++) {
                        JSONObject v = subVideos.optJSONObject(i);
                        if (v != null) {
                            lives.add(new LiveItem(v));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only videos and apps are checked, so a result holding nothing but live items reports empty.
     */
    public final boolean isEmpty() {
        return videos.isEmpty() && apps.isEmpty();
    }
}
