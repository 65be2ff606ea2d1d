package com.torvizo.wkremote.client;

/**
 * Shows the current tab's first-time tutorial on resume (once a TV is known; each only once),
 * unless one already shows (opened by onCreate or a device choice before this resume).
 */
final class FirstUseRunnable implements Runnable {
    final MainActivity2 activity;

    FirstUseRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A tutorial dialog that was made earlier but has been dismissed does not block a new one.
        if (activity.tutorialDialog == null || !activity.tutorialDialog.showing) {
            activity.showTutorial();
        }
    }
}
