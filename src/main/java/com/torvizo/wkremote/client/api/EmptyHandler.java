package com.torvizo.wkremote.client.api;

import com.b.a.a.ak;

import org.apache.http.Header;

public final class EmptyHandler extends ak {

    public static final EmptyHandler EMPTY = new EmptyHandler();

    @Override
    public final void a(int i, Header[] headers, String s, Throwable throwable) {

    }

    @Override
    public final void a(int i, Header[] headers, String s) {

    }
}
