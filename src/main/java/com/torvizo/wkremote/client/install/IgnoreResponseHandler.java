package com.torvizo.wkremote.client.install;

import com.b.a.a.g;

import org.apache.http.Header;

// The response is ignored
final class IgnoreResponseHandler extends g {
    final InstallSession owner;

    IgnoreResponseHandler(InstallSession owner) {
        this.owner = owner;
    }

    @Override public final void a(int statusCode, Header[] headers, byte[] respon) {
    }

    @Override
    public final void a(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

    }
}
