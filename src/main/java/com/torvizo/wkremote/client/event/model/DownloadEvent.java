package com.torvizo.wkremote.client.event.model;

/**
 * Install progress reported by the TV (UDP 2105): the download url and its percent.
 */
public final class DownloadEvent {
    public String url;
    /**
     * Each report carries the url, which ties it to its download.
     */
    public int progress;

    public DownloadEvent(String url, int progress) {
        this.url = url;
        this.progress = progress;
    }
}
