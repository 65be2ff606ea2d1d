/*
 * Static helpers that store and read the watch history through the VideoHistoryModel table. Each
 * helper except weekAgoTime returns early, or returns null, when the activity is null or the app
 * reports its database as not ready. saveHistory keeps one valid record per video id: it refreshes
 * the newest matching record and deletes older duplicates, or inserts the new one when there is no
 * match. markRedPoint flags an entry and saves it along with the episode it was flagged at.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.text.TextUtils;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.MyApp;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class VideoHistoryManager {
    /**
     * Entries without a name are not stored. The passed model receives new timestamps even when an
     * existing record is updated in its place.
     */
    public static void saveHistory(Activity activity, VideoHistoryModel videoHistory) {
        if (activity == null) {
            return;
        }
        if (!MyApp.from(activity).databaseReady.get()) {
            return;
        }
        if (videoHistory == null || TextUtils.isEmpty(videoHistory.videoName)) {
            return;
        }
        // accuracyDate holds the exact time used for ordering, while historyDate holds the same
        // day at midnight, which groups entries by day.
        videoHistory.accuracyDate = new Date();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based and the GregorianCalendar constructor takes months the same
        // way, so the day is preserved and the time fields are zero.
        videoHistory.historyDate = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),0,0,0).getTime();
        List<VideoHistoryModel> modelList;
        // This branch also copies the psid, episode, episode count, progress and red-point episode
        // fields. The other branch updates only the basic fields and leaves the stored episode
        // data untouched.
        if (videoHistory.isPlayerControl) {
            modelList = VideoHistoryModel.find(VideoHistoryModel.class, "VIDEO_VID = ? AND IS_VALID = 1 " +
                    " order by ACCURACY_DATE desc", videoHistory.videoVid);
            if (modelList != null && modelList.size() > 0) {
                // Keep only the newest record for this video and refresh it
                for (int i = 0 ; i < modelList.size() ; i ++) {
                    // The list is sorted newest first, so index 0 is the record that is kept.
                    VideoHistoryModel model = modelList.get(i);
                    if (i == 0) {
                        model.accuracyDate = videoHistory.accuracyDate;
                        model.historyDate = videoHistory.historyDate;
                        model.videoName = videoHistory.videoName;
                        model.videoFrom = videoHistory.videoFrom;
                        model.videoVid = videoHistory.videoVid;
                        model.videoPsid = videoHistory.videoPsid;
                        model.videoPic = videoHistory.videoPic;
                        model.videoPType = videoHistory.videoPType;
                        model.isPlayerControl = videoHistory.isPlayerControl;
                        model.contentType = videoHistory.contentType;
                        model.intent = videoHistory.intent;
                        model.wkType = videoHistory.wkType;
                        model.isValid = true;
                        model.episodesSid = videoHistory.episodesSid;
                        model.episode = videoHistory.episode;
                        model.episodesTitle = videoHistory.episodesTitle;
                        model.newEpisode = videoHistory.newEpisode;
                        // Takes the larger of tnum and currentEpisodeCount. For example, tnum 10
                        // with count 12 gives 12, and tnum 20 with count 12 gives 20.
                        model.tnum = videoHistory.tnum < videoHistory.currentEpisodeCount ? videoHistory.currentEpisodeCount
                                : videoHistory.tnum;
                        model.currentEpisodeCount = videoHistory.currentEpisodeCount;
                        model.playerProgress = videoHistory.playerProgress;
                        model.save();
                    } else {
                        // Deleting the older matches leaves a single valid row for this video id.
                        model.delete();
                    }
                }
            } else {
                // No valid row exists for this id yet, so the passed model itself is inserted.
                videoHistory.save();
            }
        } else {
            modelList = VideoHistoryModel.find(VideoHistoryModel.class, "VIDEO_VID = ? AND IS_VALID = 1  order by ACCURACY_DATE desc",
                    videoHistory.videoVid);
            if (modelList != null && modelList.size() > 0) {
                for (int i = 0 ; i < modelList.size() ; i ++) {
                    VideoHistoryModel model = modelList.get(i);
                    if (i == 0) {
                        model.accuracyDate = videoHistory.accuracyDate;
                        model.historyDate = videoHistory.historyDate;
                        model.videoName = videoHistory.videoName;
                        model.videoFrom = videoHistory.videoFrom;
                        model.videoVid = videoHistory.videoVid;
                        model.videoPic = videoHistory.videoPic;
                        model.videoPType = videoHistory.videoPType;
                        model.contentType = videoHistory.contentType;
                        model.isPlayerControl = videoHistory.isPlayerControl;
                        model.intent = videoHistory.intent;
                        model.isValid = true;
                        model.wkType = videoHistory.wkType;
                        model.save();
                    } else {
                        model.delete();
                    }
                }
            } else {
                videoHistory.save();
            }
        }
    }

    /**
     * Returns the rows dated on the ten most recent days that have at least one valid row, newest
     * first. The outer query does not filter on IS_VALID, so invalid rows from those days are
     * included too.
     */
    public static List<VideoHistoryModel> getRecentHistory(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!MyApp.from(activity).databaseReady.get()) {
            return null;
        }
        return VideoHistoryModel.findWithQuery(VideoHistoryModel.class, "select * from VIDEO_HISTORY_MODEL where HISTORY_DATE in (select HISTORY_DATE from VIDEO_HISTORY_MODEL where IS_VALID = 1 group by HISTORY_DATE order by HISTORY_DATE desc limit 10) order by ACCURACY_DATE desc");
    }

    /**
     * Returns the newest valid record for the id, or null when the id is empty or nothing matches.
     */
    public static VideoHistoryModel findLatestByVid(Activity activity, String vid) {
        if (activity == null) {
            return null;
        }
        if (!MyApp.from(activity).databaseReady.get()) {
            return null;
        }
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        List<VideoHistoryModel> result = VideoHistoryModel.find(VideoHistoryModel.class,
                "VIDEO_VID = ? AND IS_VALID = 1 order by ACCURACY_DATE desc", vid);
        if (result == null || result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    /**
     * redPointEpisode is copied from the model's current episode. The model is saved whether
     * redPoint is true or false.
     */
    public static void markRedPoint(Activity activity, VideoHistoryModel videoHistory, boolean redPoint) {
        if (activity == null) {
            return;
        }
        if (!MyApp.from(activity).databaseReady.get()) {
            return;
        }
        if (videoHistory == null) {
            return;
        }
        videoHistory.isRedPoint = redPoint;
        videoHistory.redPointEpisode = videoHistory.episode;
        videoHistory.save();
    }

    public static long weekAgoTime() {
        // 7*24*60*60*1000 = 604,800,000 ms, exactly seven days. The long literal makes the
        // subtraction long arithmetic.
        return new Date().getTime() - 7*24*60*60*1000l;
    }
}
