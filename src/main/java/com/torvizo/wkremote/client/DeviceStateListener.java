package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.install.InstallSession;

/**
 * When an install of the TV helper ends, says hello to the current TV again so that a helper that
 * has just started answers.
 */
final class DeviceStateListener implements InstallSession.InstallListener {
    final MainActivity2 activity;

    DeviceStateListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, int resultCode) {
        // DeviceConnectTask greets each TV once: forget the greeting, so the new helper gets one too
        activity.greetedAddress = null;
        activity.handler.post(new DeviceConnectTask(activity));
    }
}
