package com.torvizo.wkremote.client;

/**
 * onPause stops the floating remote; on resume this starts it again unless the remote tab shows.
 */
final class SwitchPageRunnable implements Runnable {
    final MainActivity2 activity;

    SwitchPageRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.switchControlMode(activity.viewPager.getCurrentItem());
    }
}
