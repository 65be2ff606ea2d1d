package com.torvizo.wkremote.client.pushscreen;

import com.b.a.a.ak;

import org.apache.http.Header;

/**
 * Response handler for slideshow requests that ignores every result.
 */
final class SlideShowResponseHandler extends ak {
    final SlideShowActivity activity;

    SlideShowResponseHandler(final SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(final int statusCode, final Header[] headers, final String msg) {
        // mute
    }

    @Override
    public final void a(final int statusCode, final Header[] headers, final String msg, final Throwable e) {
        // mute
    }
}
