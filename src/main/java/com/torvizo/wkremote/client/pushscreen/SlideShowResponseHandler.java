/*
 * HTTP text reply handler for SlideShowActivity that ignores both success and failure. A request
 * made with it has no visible outcome, whatever status code comes back.
 */
package com.torvizo.wkremote.client.pushscreen;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class SlideShowResponseHandler extends TextHttpResponseHandler {
    final SlideShowActivity activity;

    SlideShowResponseHandler(final SlideShowActivity activity) {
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
