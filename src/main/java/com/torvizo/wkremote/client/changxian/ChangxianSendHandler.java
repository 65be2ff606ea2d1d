/*
 * Turns the device's reply to the channel-assign request into a toast. Any failure shows the
 * send-error message, and success shows a message only for the exact body "success".
 */
package com.torvizo.wkremote.client.changxian;

import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class ChangxianSendHandler extends TextHttpResponseHandler {
    final ChangxianSendCallback owner;

    ChangxianSendHandler(ChangxianSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        Toast.makeText(owner.activity, R.string.cx_dialog_send_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(int i, Header[] headers, String s) {
        // Any other body, such as "SUCCESS" or "success\n", shows nothing.
        if (s.equals("success")) {
            Toast.makeText(owner.activity, R.string.cx_dialog_send_success, Toast.LENGTH_SHORT).show();
        }
    }
}
