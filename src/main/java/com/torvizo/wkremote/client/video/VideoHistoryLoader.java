package com.torvizo.wkremote.client.video;

import android.app.Activity;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * State of the new-episode sync: the history rows sent, the screen that asked, and whether a sync
 * is under way.
 */
public final class VideoHistoryLoader {
    private static VideoHistoryLoader instance;
    public boolean loading;
    public WeakReference<Activity> activityRef;
    public List<VideoHistoryModel> history;

    private VideoHistoryLoader() {
    }

    public static VideoHistoryLoader getInstance() {
        if (instance == null) {
            synchronized (VideoHistoryLoader.class) {
                if (instance == null) {
                    instance = new VideoHistoryLoader();
                }
            }
        }
        return instance;
    }
}
