package com.torvizo.wkremote.client;

/**
 * Runs on its own thread at start and asks the main screen's handler for the watch-history sync
 * (message 200).
 */
final class InitRunnable implements Runnable {
    final MainActivity2 activity;

    InitRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The sync runs on the handler's thread, not on this one.
        activity.handler.sendEmptyMessage(200);
    }
}
