package com.torvizo.wkremote.client.changxian;

import android.widget.Toast;

import com.b.a.a.ak;
import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class ChangxianSendHandler extends ak {
    final ChangxianSendCallback owner;

    ChangxianSendHandler(ChangxianSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void a(int i, Header[] headers, String s, Throwable throwable) {
        Toast.makeText(owner.activity, R.string.cx_dialog_send_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void a(int i, Header[] headers, String s) {
        // A success toast appears only when the body is exactly "success"; any other body shows
        // nothing.
        if (s.equals("success")) {
            Toast.makeText(owner.activity, R.string.cx_dialog_send_success, Toast.LENGTH_SHORT).show();
        }
    }
}
