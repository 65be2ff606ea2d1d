/*
 * Version-check callback for launching a VST video. When no update is needed and apkUrl is
 * non-empty, it sends a GET built by buildTuziVstVodUrl and answers true at once; the reply goes
 * to VstOpenResponseHandler.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * After the version check, asks the device to open the VST video whose id is in apkUrl; jumpType
 * is the request type ("live" for a channel).
 */
final class VstUpgradeCallback implements VersionChecker.VersionCheckCallback {
    final VideoLauncher.LaunchCallback callback;
    final Context context;
    final VideoLauncher.VideoLaunchInfo info;
    final VideoLauncher launcher;

    VstUpgradeCallback(VideoLauncher launcher, VideoLauncher.VideoLaunchInfo info, VideoLauncher.LaunchCallback callback, Context context) {
        this.launcher = launcher;
        this.info = info;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        // apkUrl carries the id here, so an empty one skips the request and reports false.
        if (!needUpdate && !TextUtils.isEmpty(this.info.apkUrl)) {
            UdpClient.getInstance();
            // jumpType and apkUrl become the request type and the id of the URL, built for the
            // device UdpClient currently holds.
            CachedHttpClient.getInstance().get(RemoteUrlBuilder.buildTuziVstVodUrl(UdpClient.getCurrentDevice(), this.info.jumpType, this.info.apkUrl), null, new VstOpenResponseHandler(this.context));
            if (this.callback != null) {
                // true is reported once the request is queued, not when the box answers.
                this.callback.onResult(true);
            }
        } else if (this.callback != null) {
            this.callback.onResult(false);
        }
    }
}
