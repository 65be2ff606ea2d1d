/*
 * Version-check callback for launching a "dsm" video. When no update is needed and pic is
 * non-empty, it sends a GET built by buildMoreTvUrl for the current device and answers true; the
 * reply goes to MoretvOpenResponseHandler.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * After the version check, asks the device to open MoreTV with the link data in pic.
 */
final class DsmUpgradeCallback implements VersionChecker.VersionCheckCallback {
    final VideoLauncher.LaunchCallback callback;
    final Context context;
    final VideoLauncher.VideoLaunchInfo info;
    final VideoLauncher launcher;

    DsmUpgradeCallback(VideoLauncher launcher, VideoLauncher.VideoLaunchInfo info, VideoLauncher.LaunchCallback callback, Context context) {
        this.launcher = launcher;
        this.info = info;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        // The callback gets true as soon as the request is queued, before any reply, so true means
        // sent, not opened.
        if (!needUpdate && !TextUtils.isEmpty(this.info.pic)) {
            // The returned instance is unused; only the static getCurrentDevice below is read.
            UdpClient.getInstance();
            CachedHttpClient.getInstance().get(RemoteUrlBuilder.buildMoreTvUrl(UdpClient.getCurrentDevice(), this.info.pic), null, new MoretvOpenResponseHandler(this.context));
            if (this.callback != null) {
                this.callback.onResult(true);
            }
        } else if (this.callback != null) {
            // An outdated helper and an empty pic both report false; a null callback is skipped in
            // either branch.
            this.callback.onResult(false);
        }
    }
}
