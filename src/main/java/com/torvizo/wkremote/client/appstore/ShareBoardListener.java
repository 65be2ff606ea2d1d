package com.torvizo.wkremote.client.appstore;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Sets the activity's sharing flag: onShow() sets it true and onDismiss() sets it false.
 */
final class ShareBoardListener implements SocializeListeners.UMShareBoardListener {
    final AppDetailsActivity activity;

    ShareBoardListener(AppDetailsActivity appDetailsActivity) {
        activity = appDetailsActivity;
    }

    @Override
    public final void onShow() {
        activity.sharing = true;
    }

    @Override
    public final void onDismiss() {
        activity.sharing = false;
    }
}
