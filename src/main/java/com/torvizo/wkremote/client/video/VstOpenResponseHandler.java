/*
 * Handles the reply to a request that asks the device to open content in the Vst app. A body of
 * exactly "success" shows the opened toast, and any other non-empty body shows an install prompt
 * and records an install event. A failed request records only a connection-failure event.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class VstOpenResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final Context context;

    VstOpenResponseHandler(Context c) {
        context = c;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] body) {
        if (body.length > 0 && context != null) {
            String jsonString = new String(body);
            if ("success".equals(jsonString)) {
                Toast.makeText(context, R.string.video_open_success, Toast.LENGTH_SHORT).show();
            } else {
                // Any text other than "success" is treated as the app needing installation.
                Toast.makeText(context, context.getString(R.string.vst_video_open_install), Toast.LENGTH_SHORT).show();
                com.umeng.analytics.MobclickAgent.onEvent(context, "install_vst_apk");
            }
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers,
            byte[] body, Throwable error) {
        com.umeng.analytics.MobclickAgent.onEvent(context, "push_vst_apk_failed_device_connect");
    }

}
