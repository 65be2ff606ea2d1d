/*
 * Handles the HTTP reply to a request that asks a device to open an app by intent, turning the
 * plain-text body into a toast and an analytics event labelled with the app name. The whole body
 * is compared against five fixed words: only "success" and "installing" show a toast, the other
 * three only record an event, and any other text does nothing. A failed request records a separate
 * connection-failure event.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class IntentInterfaceResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final Context context;
    /**
     * Sent as the label of every event and formatted into the installing message.
     */
    final String appName;

    IntentInterfaceResponseHandler(Context c, String name) {
        context = c;
        appName = name;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] body) {
        // An empty body or a missing context skips all feedback; the bytes are decoded with the
        // platform default charset.
        if (body.length > 0 && context != null) {
            String jsonString = new String(body);
            if ("success".equals(jsonString)) {
                Toast.makeText(context, R.string.video_open_success, Toast.LENGTH_SHORT).show();
                com.umeng.analytics.MobclickAgent.onEvent(context, "intent_interface_open", appName);
            } else if ("installing".equals(jsonString)) {
                Toast.makeText(context, context.getString(R.string.installing, appName), Toast.LENGTH_SHORT).show();
                com.umeng.analytics.MobclickAgent.onEvent(context, "intent_interface_installl", appName);
            } else if ("error".equals(jsonString)) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "intent_interface_error", appName);
            } else if ("absent".equals(jsonString)) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "intent_interface_absent", appName);
            } else if ("denied".equals(jsonString)) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "intent_interface_denied", appName);
            }
            
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    	// Runs on connection errors and error statuses; only an analytics event is recorded, with
    	// no toast.
    	com.umeng.analytics.MobclickAgent.onEvent(context, "push_intentinterface_apk_failed_device_connect", appName);
    }
}
