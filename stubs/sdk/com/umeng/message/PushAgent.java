// Stand-in for the Umeng SDK (push), not the SDK.
package com.umeng.message;

import android.content.Context;

/**
 * Enabling only flips a flag here, unlike the real SDK, which also registers the device for push
 * messages.
 */
public final class PushAgent {

    private static PushAgent instance;

    private boolean enabled;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
