/*
 * Copies each page title the WebView reports into the hosting activity's title, after the default
 * handling.
 */
package com.torvizo.wkremote.client.tucao;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TitleChromeClient extends WebChromeClient {
    final WuKongWebView activity;

    TitleChromeClient(WuKongWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.setTitle(title);
    }
}
