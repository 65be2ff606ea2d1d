package com.torvizo.wkremote.client.appstore;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Sets the activity's sharing flag: a() sets it true and b() sets it false.
 */
final class ShareBoardListener implements SocializeListeners.UMShareBoardListener {
    final AppDetailsActivity activity;

    ShareBoardListener(AppDetailsActivity appDetailsActivity) {
        activity = appDetailsActivity;
    }

    @Override
    public final void a() {
        activity.sharing = true;
    }

    @Override
    public final void b() {
        activity.sharing = false;
    }
}
