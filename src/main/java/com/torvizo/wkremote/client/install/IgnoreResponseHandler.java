/*
 * Handler for requests whose outcome does not matter: the success and failure callbacks are both
 * empty, so any reply or error is dropped.
 */
package com.torvizo.wkremote.client.install;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

// The response is ignored
final class IgnoreResponseHandler extends AsyncHttpResponseHandler {
    final InstallSession owner;

    IgnoreResponseHandler(InstallSession owner) {
        this.owner = owner;
    }

    @Override public final void onSuccess(int statusCode, Header[] headers, byte[] respon) {
    }

    @Override
    public final void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

    }
}
