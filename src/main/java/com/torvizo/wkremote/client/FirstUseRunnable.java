package com.torvizo.wkremote.client;

/**
 * Shows the current tab's first-time tutorial on resume (once a TV is known; each only once).
 */
final class FirstUseRunnable implements Runnable {
    final MainActivity2 activity;

    FirstUseRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showTutorial();
    }
}
