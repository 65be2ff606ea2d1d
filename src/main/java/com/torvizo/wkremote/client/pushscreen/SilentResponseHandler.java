/*
 * HTTP text reply handler tied to a PushScreenMediaActivity that ignores both successful and
 * failed replies. Requests made with it end without any visible result to the user.
 */
package com.torvizo.wkremote.client.pushscreen;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class SilentResponseHandler extends TextHttpResponseHandler {
    final PushScreenMediaActivity activity;

    SilentResponseHandler(final PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String msg) {
        // mute
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String msg, final Throwable e) {
        // mute
    }
}
