package com.torvizo.wkremote.client;

/**
 * Shows the drawer's red point while there is an unread push message.
 */
final class StateChangeRunnable implements Runnable {
    final MainActivity2 activity;
    final boolean read;

    StateChangeRunnable(MainActivity2 activity, boolean read) {
        this.activity = activity;
        this.read = read;
    }

    @Override
    public final void run() {
        activity.setDrawerRedPointVisible(!read);
    }
}
