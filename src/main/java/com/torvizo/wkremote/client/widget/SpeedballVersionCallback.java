package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * Cleans with the app's own cleaner once the TV helper is new enough for the speedball.
 */
final class SpeedballVersionCallback implements VersionChecker.VersionCheckCallback {
    /**
     * The widget that started the version check; the clean runs on it.
     */
    final SpeedballWidget owner;

    SpeedballVersionCallback(SpeedballWidget speedballWidget) {
        owner = speedballWidget;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        // An outdated helper gets the update prompt from VersionChecker instead.
        if (!needUpdate) {
            owner.performClean(false);
        }
    }
}
