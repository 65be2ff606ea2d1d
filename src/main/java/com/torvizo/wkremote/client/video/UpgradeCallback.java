/*
 * Continues a "tuzi" launch once the version check answers. When no update is needed and the
 * launch info has both an APK URL and an APK name, it sends a GET to the URL built for the current
 * device and reports true. Otherwise it reports false, and a null callback is skipped.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.manager.UdpClient;

final class UpgradeCallback implements VersionChecker.VersionCheckCallback {
    final VideoLauncher.LaunchCallback callback;
    final Context context;
    final VideoLauncher.VideoLaunchInfo info;
    final VideoLauncher launcher;

    UpgradeCallback(VideoLauncher launcher, VideoLauncher.VideoLaunchInfo info, VideoLauncher.LaunchCallback callback, Context context) {
        this.launcher = launcher;
        this.info = info;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        if (!needUpdate) {
            // Both fields are required. If either is empty, nothing is sent and the result is
            // false.
            if (!TextUtils.isEmpty(this.info.apkUrl) && !TextUtils.isEmpty(this.info.apkName)) {
                Context context = this.context;
                String url = this.info.apkUrl;
                String name = this.info.apkName;
                CachedHttpClient instance = CachedHttpClient.getInstance();
                UdpClient.getInstance();
                // The response handler receives only the context, so the true result below does
                // not depend on the reply.
                instance.get(RemoteUrlBuilder.buildTuziVodUrl(UdpClient.getCurrentDevice(), url, name), null, new TuziOpenResponseHandler(context));
            } else if (this.callback != null) {
                this.callback.onResult(false);
                return;
            }
            if (this.callback != null) {
                this.callback.onResult(true);
            }
        } else if (this.callback != null) {
            this.callback.onResult(false);
        }
    }
}
