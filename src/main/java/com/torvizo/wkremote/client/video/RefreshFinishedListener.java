/*
 * Launch callback that hides loading while the activity is resumed. On a successful launch it also
 * shows the score dialog; a failed launch only hides loading.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.Util.PreferenceUtil;

final class RefreshFinishedListener implements VideoLauncher.LaunchCallback {

    final VideoDetailsTabAct activity;

    RefreshFinishedListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (activity.resumed7) {
            activity.dismissLoading();
            if (result && activity.resumed7) {
                PreferenceUtil.showScoreDialog(activity, activity.getSupportFragmentManager(), 166);
            }
        }
    }
}
