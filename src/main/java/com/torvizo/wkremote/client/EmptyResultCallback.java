package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * For the TV helper update offer, whose dialog does all there is to do.
 */
final class EmptyResultCallback implements VersionChecker.VersionCheckCallback {
    final MainActivity2 activity;

    EmptyResultCallback(MainActivity2 activity) {
        this.activity = activity;
    }

    /**
     * needUpdate is ignored either way.
     */
    @Override
    public final void onResult(boolean needUpdate) {
    }
}
