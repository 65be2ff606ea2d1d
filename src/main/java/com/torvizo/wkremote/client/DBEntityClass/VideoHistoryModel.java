/*
 * Stores one watch-history entry as a Sugar ORM record and converts between it and the video
 * classes. Static adapters build entries from a VideoData.VideoDetail (optionally with an episode)
 * or from a VideoLauncher.VideoLaunchInfo, and getVideoMutualAdapter turns an entry back into
 * launch info. Every adapter-built entry is marked valid. Only the episode adapter sets
 * isPlayerControl, which marks an entry as written during playback.
 */
package com.torvizo.wkremote.client.DBEntityClass;

import com.orm.SugarRecord;
import com.torvizo.wkremote.client.video.VideoData;
import com.torvizo.wkremote.client.video.VideoLauncher;

import java.util.Date;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class VideoHistoryModel extends SugarRecord {
    public String intent;
    public String videoName;
    public String videoFrom;
    public String videoVid;
    public String videoPic;
    public String videoPType;
    public String contentType;
    public String videoPsid;
    public String episodesSid;
    public String episode;
    public String episodesTitle;
    public String wkType;
    public String newEpisode;

    public boolean isRedPoint; // 是否有红点
    public String redPointEpisode; // 如果有红点，那这个就是有红点的那一集
    public boolean isPlayerControl; // 是否是播放过程中更新的记录项
    public boolean isValid; // 当前记录是否有效
    // Sugar ORM's Ignore keeps this out of the table, so it is lost on reload and has to be set
    // again each time entries are listed.
    @com.orm.dsl.Ignore
    public boolean isFirstTitle;    // 是否是第一个标题
    public int playerProgress;
    public int totalTime;
    public int currentEpisodeCount;
    public int tnum;

    public Date historyDate;
    public Date accuracyDate;

    public VideoHistoryModel() {
    }

    public VideoHistoryModel(Date accuracyDate, Date historyDate, String videoName, String videoFrom, String videoVid, String videoPic, String videoPType) {
        this.accuracyDate = accuracyDate;
        this.historyDate = historyDate;
        this.videoName = videoName;
        this.videoFrom = videoFrom;
        this.videoVid = videoVid;
        this.videoPic = videoPic;
        this.videoPType = videoPType;
    }

    // Maps five fields the reverse way of the launch-info adapter below, so name, source, vid,
    // picture and play type survive a round trip. For example, videoName goes to vid, videoVid to
    // apkUrl and videoPic to title.
    public VideoLauncher.VideoLaunchInfo getVideoMutualAdapter() {
        VideoLauncher.VideoLaunchInfo launchInfo = new VideoLauncher.VideoLaunchInfo();
        launchInfo.vid = videoName;
        launchInfo.apkUrl = videoVid;
        launchInfo.server = videoFrom;
        launchInfo.apkName = videoPType;
        // videoFrom must be non-null here. "vst" selects jumpType "vcd", and every other source
        // selects "dsm".
        launchInfo.jumpType = videoFrom.equals("vst") ? "vcd" : "dsm";
        launchInfo.title = videoPic;
        return launchInfo;
    }

    public static VideoHistoryModel getVideoHistoryAdapter(VideoData.VideoDetail videoDetail) {
        VideoHistoryModel historyModel = new VideoHistoryModel();
        historyModel.videoName = videoDetail.name;
        historyModel.videoFrom = videoDetail.from;
        historyModel.videoVid = videoDetail.vid;
        historyModel.videoPsid = videoDetail.sid;
        historyModel.videoPic = videoDetail.pic;
        historyModel.videoPType = videoDetail.type;
        historyModel.contentType = videoDetail.contentType;
        historyModel.tnum = videoDetail.tnum;
        // Unlike the episode adapter, this one leaves intent, wkType, newEpisode and all episode
        // and progress fields unset.
        historyModel.isValid = true;
        historyModel.isPlayerControl = false;
        return historyModel;
    }

    public static VideoHistoryModel getVideoEpisodesHistoryAdapter(VideoData.VideoDetail videoDetail, VideoData.EpisodeInfo episode) {
        VideoHistoryModel historyModel = new VideoHistoryModel();
        historyModel.videoName = videoDetail.name;
        historyModel.videoFrom = videoDetail.from;
        historyModel.videoVid = videoDetail.vid;
        historyModel.videoPsid = videoDetail.sid;
        historyModel.videoPic = videoDetail.pic;
        historyModel.videoPType = videoDetail.type;
        historyModel.contentType = videoDetail.contentType;
        historyModel.wkType = videoDetail.wkVideoType;
        historyModel.newEpisode = videoDetail.episode;
        historyModel.intent = videoDetail.intent;
        historyModel.isValid = true;
        historyModel.tnum = videoDetail.tnum;
        historyModel.isPlayerControl = true;
        // currentEpisodeCount stays 0 when the detail has no episode list; a list of 12 episodes
        // gives 12.
        if (videoDetail.episodes != null) {
            historyModel.currentEpisodeCount = videoDetail.episodes.size();
        }
        // A null episode leaves episode, episodesSid and episodesTitle null and playerProgress and
        // totalTime at 0, so the entry records the show without a position.
        if (episode != null) {
            historyModel.episode = episode.episode;
            historyModel.episodesSid = episode.sid;
            historyModel.episodesTitle = episode.title;
            historyModel.playerProgress = episode.playerProgress;
            historyModel.totalTime = episode.totalTime;
        }
        return historyModel;
    }

    public static VideoHistoryModel getVideoHistoryAdapter(VideoLauncher.VideoLaunchInfo videoLaunchInfo) {
        VideoHistoryModel videoHistoryModel = new VideoHistoryModel();
        videoHistoryModel.videoName = videoLaunchInfo.vid;
        videoHistoryModel.videoFrom = videoLaunchInfo.server;
        videoHistoryModel.videoVid = videoLaunchInfo.apkUrl;
        videoHistoryModel.videoPic = videoLaunchInfo.title;
        videoHistoryModel.videoPType = videoLaunchInfo.apkName;
        videoHistoryModel.intent = videoLaunchInfo.intentUrl;
        // The launch info's intent field goes to contentType and its episode field to wkType,
        // while its intentUrl fills intent.
        videoHistoryModel.contentType = videoLaunchInfo.intent;
        videoHistoryModel.isValid = true;
        videoHistoryModel.isPlayerControl = false;
        videoHistoryModel.wkType = videoLaunchInfo.episode;
        return videoHistoryModel;
    }
}
