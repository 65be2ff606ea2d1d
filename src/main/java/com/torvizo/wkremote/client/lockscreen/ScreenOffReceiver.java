package com.torvizo.wkremote.client.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScreenLockManager while the lock-screen remote is on: when the screen goes off it
 * opens ScreenLockControl, which shows over the lock screen.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The receiver lives on the application context, so the page needs its own task flag.
            Intent lockIntent = new Intent(context, ScreenLockControl.class);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    }
}
