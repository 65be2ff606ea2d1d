package com.torvizo.wkremote.client.video.player;

import android.app.Activity;

import com.torvizo.wkremote.client.event.EventBus;

/**
 * Keeps what this phone last started on the box and posts it on the event bus as the play
 * heartbeat, for the "now playing" bar and the episode highlight.
 */
public final class VideoHistory {
    private static VideoHistory instance;
    /**
     * Only the last start is kept; each onPlaying replaces it.
     */
    private VideoControlInfo current;

    private VideoHistory() {
    }

    public static VideoHistory getInstance() {
        if (instance == null) {
            synchronized (VideoHistory.class) {
                if (instance == null) {
                    instance = new VideoHistory();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the last play state again, for a screen that has just come to the front.
     */
    public void loadHistory() {
        if (current != null) {
            EventBus.getInstance().post(current);
        }
    }

    /**
     * The activity is not kept; registering only reposts the last state.
     */
    public void register(Activity activity) {
        loadHistory();
    }

    /**
     * There is nothing to release, because register keeps no reference.
     */
    public void unregister() {
    }

    /**
     * Called when a video has started on the box.
     */
    public void onPlaying(VideoControlInfo info) {
        // Stored before posting, so a later loadHistory can post it again.
        current = info;
        EventBus.getInstance().post(info);
    }
}
