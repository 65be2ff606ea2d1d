package com.torvizo.wkremote.client;

/**
 * Gives the share service the share text read at start (online param SHARE_INFO).
 */
final class ShareInitRunnable implements Runnable {
    final MainActivity2 activity;

    ShareInitRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.shareService.setShareContent(activity.shareText);
    }
}
