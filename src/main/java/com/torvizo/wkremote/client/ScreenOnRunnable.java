package com.torvizo.wkremote.client;

import android.view.WindowManager;

/**
 * Keeps the phone's screen on while the main screen is in front.
 */
final class ScreenOnRunnable implements Runnable {
    final MainActivity2 activity;

    ScreenOnRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing here clears the flag again; it applies only while this window is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
