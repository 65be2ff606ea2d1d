/*
 * Moves the episode list to the activity's selected index. It does nothing when the list is
 * missing or the index is negative.
 */
package com.torvizo.wkremote.client.video;

/**
 * Scrolls the episode strip to the selected episode.
 */
final class SelectEpisodeTask implements Runnable {
    final VideoDetailsTabAct activity;

    SelectEpisodeTask(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.episodeList != null && activity.selectedIndex >= 0) {
            activity.episodeList.setSelection(activity.selectedIndex);
        }
    }
}
