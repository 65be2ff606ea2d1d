package com.torvizo.wkremote.client.video;

/**
 * A watched video as the new-episode sync sends it: its id and the episode watched last.
 */
public final class VideoEntry {
    /**
     * Plain holder; both fields stay null until they are set.
     */
    public String vid;
    public String episode;
}
