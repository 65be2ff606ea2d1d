/*
 * Models one video search hit. Scalar fields come from fixed JSON keys. The "play" array becomes a
 * list of PlaySource entries, and each entry takes the video's name and cover. Duplicate entries
 * are dropped through PlaySource.equals, which compares only the source string.
 */
package com.torvizo.wkremote.client.search.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torvizo.wkremote.client.ad.AdInfo;

public final class VideoItem extends AdInfo {
    public String itemName;
    public String cover;
    public String tag;
    // 地区
    public String area;
    // 主演
    public String starring;
    // 上映时间
    public String showTime;
    public String videoId;
    public String type;
    public String source;
    public String videoType;
    /**
     * Never null after construction; it is empty when the JSON has no "play" array.
     */
    public List<PlaySource> sources;

    public VideoItem(JSONObject video) {
        super(video);
        itemName = video.optString("itemname");
        cover = video.optString("cover");
        tag = video.optString("tag");
        area = video.optString("area");
        starring = video.optString("starring");
        showTime = video.optString("showtime");
        videoId = video.optString("vid");
        type = video.optString("type");
        source = video.optString("from");
        videoType = video.optString("vtype");
        // 播放源
        JSONArray subSources = video.optJSONArray("play");
        sources = new ArrayList<>();
        if (subSources != null) {
            for (int i = 0; i < subSources.length(); i++) {
                JSONObject obj = subSources.optJSONObject(i);
                PlaySource item = new PlaySource(obj);
                // Each source carries the parent video's name and cover, and equals does not
                // compare either of them.
                item.itemName = itemName;
                item.cover = cover;
                // contains relies on equals, so a later entry with the same source as an earlier
                // one is skipped. For example, sources A, B, A keep only the first A and B.
                if (!sources.contains(item)) {
                    sources.add(item);
                }
            }
        }
    }

    public static final class PlaySource {
        public String itemName;
        public String cover;
        public String videoId;
        public String source;
        public String icon;
        public String videoType;
        public String name;

        public PlaySource(JSONObject play) {
            videoId = play.optString("vid");
            source = play.optString("from");
            icon = play.optString("srcicon");
            videoType = play.optString("vtype");
            name = play.optString("srcname");
        }

        @Override
        public final boolean equals(Object object) {
            // Two play sources match when their source strings are equal; vid, icon, vtype and
            // name are not compared.
            if (object instanceof PlaySource) {
                PlaySource ps = (PlaySource) object;
                return source.equals(ps.source);
            }
            return false;
        }
    }
}
