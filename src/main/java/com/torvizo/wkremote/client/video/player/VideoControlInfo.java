package com.torvizo.wkremote.client.video.player;

/**
 * Playback state of a video on the TV; posted on the event bus as a heartbeat.
 */
public final class VideoControlInfo {
    public int playState;
    public String videoName;
    public String videoId;
    /**
     * sid and title are the played episode's when there is one, otherwise the video's own.
     */
    public String sid;
    public String title;
    public String url;
}
