package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;

import java.util.List;

import org.json.JSONObject;

/**
 * One video category of /dianbo/main1 (a tab), with the models nested in it: banners, sections,
 * videos, a video's details and its episodes.
 */
public final class VideoData {
    public String name;
    public String id;
    public String jumpType;
    public List<Banner> banners;
    public List<SubItem> subItems;

    public static final class Banner {
        public String itemName;
        public String intent;
        public String jump;
        public String jumpUrl;
        public String pic;
        public String picSmall;
        public String from;
        public String vid;
    }

    public static final class SubItem {
        public String subName;
        public String target;
        public List<SubvideoItem> items;
    }

    public static final class SubvideoItem {
        public String vid;
        public String itemName;
        public String pic;
        public String type;
        public String starring;
        public String from;
        public String intent;
        public String sectionName;

        /**
         * optString returns a string, never null, for a missing key, so these fields are never
         * null. sectionName is not set here and stays null.
         */
        public SubvideoItem(JSONObject json) {
            vid = json.optString("vid");
            itemName = json.optString("itemname");
            pic = json.optString("pic");
            type = json.optString("type");
            starring = json.optString("starring");
            from = json.optString("from");
            intent = json.optString("intent");
        }
    }

    /**
     * A video as /dianbo/detail1 describes it. contentType is MoreTV's kind (tv, comic, zongyi,
     * jilu, ...); sid is the show's id, episode the newest episode; intent is the JSON the box
     * starts the video with.
     */
    public static final class VideoDetail {
        public String name;
        public String vid;
        public String pic;
        public String type;
        public String from;
        public String starring;
        public String description;
        public String genre;
        public String director;
        public String area;
        public String year;
        public String contentType;
        public String wkVideoType;
        public String sid;
        public String episode;
        public String intent;
        public int tnum;
        public List<EpisodeInfo> episodes;

        /**
         * Returns the stored intent JSON unchanged; nothing is built here.
         */
        public String toJson() {
            return intent;
        }
    }

    /**
     * One episode: sid is its id on MoreTV, json the intent JSON that starts it on the box.
     */
    public static final class EpisodeInfo {
        public String sid;
        public String title;
        public String episode;
        public String json;
        public int playerProgress;
        public int totalTime;

        public EpisodeInfo() {
        }

        /**
         * The history has no intent JSON, so json stays null.
         */
        public EpisodeInfo(VideoHistoryModel history) {
            sid = history.episodesSid;
            title = history.episodesTitle;
            episode = history.episode;
            playerProgress = history.playerProgress;
            totalTime = history.totalTime;
        }
    }

    /**
     * Posted on the event bus when a video is sent to the box.
     */
    public static final class LaunchEvent {
    }
}
