package com.torvizo.wkremote.client;

import android.widget.Toast;

import com.torvizo.wkremote.client.manager.NetworkUtils;

/**
 * Tells the user when the phone is not on Wi-Fi, where the TV box is found.
 */
final class WifiCheckRunnable implements Runnable {
    final MainActivity2 activity;

    WifiCheckRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only warns; nothing here stops the search or the connection when Wi-Fi is off.
        if (!NetworkUtils.isWifiConnected(activity)) {
            Toast.makeText(activity, R.string.wifi_not_connected, Toast.LENGTH_SHORT).show();
        }
    }
}
