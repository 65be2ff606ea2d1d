package com.torvizo.wkremote.client;

import com.umeng.message.PushAgent;

/**
 * Once the TV's helper has named itself, turns the push messages on or off as the switchpushmsg
 * setting says.
 */
final class PushNotifyRunnable implements Runnable {
    final MainActivity2 activity;

    PushNotifyRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A missing switchpushmsg counts as on, so push stays enabled until the user turns the
        // switch off.
        if (PreferenceHelper.getPreferenceBoolean(activity, "switchpushmsg", true)) {
            PushAgent.getInstance(activity).enable();
        } else {
            PushAgent.getInstance(activity).disable();
        }
    }
}
