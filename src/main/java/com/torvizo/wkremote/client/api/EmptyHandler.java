/*
 * Response handler whose success and failure callbacks do nothing, shared through the EMPTY
 * constant for requests whose reply is ignored.
 */
package com.torvizo.wkremote.client.api;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public final class EmptyHandler extends TextHttpResponseHandler {

    public static final EmptyHandler EMPTY = new EmptyHandler();

    @Override
    public final void onFailure(int i, Header[] headers, String s, Throwable throwable) {

    }

    @Override
    public final void onSuccess(int i, Header[] headers, String s) {

    }
}
