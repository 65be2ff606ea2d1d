/*
 * Response handler for the fire-and-forget requests TvInputActivity sends to the TV; success and
 * failure are both ignored.
 */
package com.torvizo.wkremote.client.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

//No business logic  ,Only contain receiving data.
final class NoopResponseHandler extends AsyncHttpResponseHandler {
    final TvInputActivity activity;

    NoopResponseHandler(TvInputActivity tvInputActivity) {
        this.activity = tvInputActivity;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }
}
