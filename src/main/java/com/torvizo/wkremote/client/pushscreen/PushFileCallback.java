/*
 * Turns the text reply to a file push into a toast. "opening" reports success and resets the
 * remote control helper. "installed" or "enqueued" reports installation and also resets it.
 * "error" and any request failure report an error. Any other reply is ignored silently.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class PushFileCallback extends TextHttpResponseHandler {

    final PushFileShowActivity activity;

    PushFileCallback(PushFileShowActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String text, Throwable error) {
        Toast.makeText(activity, R.string.push_file_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String text) {
        if (text.equals("opening")) {
            Toast.makeText(activity, R.string.push_file_ok, Toast.LENGTH_SHORT).show();
            RemoteControlHelper.getInstance(activity).reset();
        } else if (text.equals("installed") || text.equals("enqueued")) {
            Toast.makeText(activity, R.string.push_file_install, Toast.LENGTH_SHORT).show();
            RemoteControlHelper.getInstance(activity).reset();
        } else if (text.equals("error")) {
            Toast.makeText(activity, R.string.push_file_error, Toast.LENGTH_SHORT).show();
        }
    }
}
