/*
 * Finishes an intent launch once the device's server version check answers. When no update is
 * needed and the JSON is non-empty and parses, it uploads the JSON to the current device's intent
 * URL and reports true. Every other case reports false. A null callback is skipped, and the shown
 * paths report at most one result per check.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

final class LaunchIntentCallback implements VersionChecker.VersionCheckCallback {
    final VideoLauncher.LaunchCallback callback;
    final Context context;
    final String json;
    final VideoLauncher launcher;

    LaunchIntentCallback(VideoLauncher launcher, String json, VideoLauncher.LaunchCallback callback, Context context) {
        this.launcher = launcher;
        this.json = json;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        if (!needUpdate) {
            // Empty or null JSON reports false without touching the network.
            if (TextUtils.isEmpty(this.json)) {
                if (this.callback != null) {
                    this.callback.onResult(false);
                }
                return;
            } else {
                Context context = this.context;
                String json = this.json;
                UdpClient.getInstance();
                String url = RemoteUrlBuilder.buildIntentUrl(UdpClient.getCurrentDevice());
                try {
                    // The "n" field, or an empty string when absent, is passed to the response
                    // handler as the title. Text that is not a JSON object throws, which logs an
                    // analytics event and reports false.
                    String tile = new JSONObject(json).optString("n");
                    try {
                        // The handler is never given the launch callback, so the true result below
                        // depends only on parsing and not on the upload's reply.
                        CachedHttpClient.getInstance().upload(context, url, new StringEntity(json, "utf-8"), "text/json;charset=utf-8", new IntentInterfaceResponseHandler(context, tile));
                    } catch (UnsupportedEncodingException e) {
                        // On an encoding error the stack trace is printed and the flow still
                        // continues to the true result.
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    MobclickAgent.onEvent(context, "intent_interfacd_data_error");
                    if (this.callback != null) {
                        this.callback.onResult(false);
                    }
                    return;
                }
            }
            // Reached only when the json was non-empty and parsed, so the callback gets a single
            // result.
            if (this.callback != null) {
                this.callback.onResult(true);
            }
        } else if (this.callback != null) {
            this.callback.onResult(false);
        }
    }
}
