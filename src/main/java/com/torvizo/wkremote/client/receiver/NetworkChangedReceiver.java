package com.torvizo.wkremote.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvizo.wkremote.client.device.DeviceManager;

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // restart the delayed task so bursts of network changes run it only once
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Removing first and then posting 1000 ms later means only the last change in a burst
        // within a second triggers the work.
        deviceManager.mainHandler.removeCallbacks(deviceManager.clearDevicesTask);
        deviceManager.mainHandler.postDelayed(deviceManager.clearDevicesTask, 1000L);
    }
}
