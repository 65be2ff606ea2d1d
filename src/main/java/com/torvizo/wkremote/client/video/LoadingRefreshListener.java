/*
 * Launch callback that hides the activity's loading indicator when a launch reports back, whatever
 * the result, but only while the activity is resumed.
 */
package com.torvizo.wkremote.client.video;

final class LoadingRefreshListener implements VideoLauncher.LaunchCallback {

    final VideoDetailsTabAct activity;

    LoadingRefreshListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (activity.resumed7) {
            activity.dismissLoading();
        }
    }
}
