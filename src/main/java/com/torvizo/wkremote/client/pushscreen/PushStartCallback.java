/*
 * Receives the version check result for PustScreenMainActivity. It opens PustFileTyleActivity only
 * when no update is needed and otherwise does nothing.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;

import com.torvizo.wkremote.client.api.VersionChecker;

final class PushStartCallback implements VersionChecker.VersionCheckCallback {
    final PustScreenMainActivity activity;

    PushStartCallback(final PustScreenMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final boolean needUpdate) {
        if (!needUpdate) {
            // goto real activity
            Intent i = new Intent(activity, PustFileTyleActivity.class);
            activity.startActivity(i);
        }

    }
}
