/*
 * Replaces the hint text inside the WuKongWebView's progress view with the
 * txt_webview_loading_shifty string; TucaoWebViewClient posts this five seconds after each page
 * starts.
 */
package com.torvizo.wkremote.client.tucao;

import com.torvizo.wkremote.client.R;

final class ShowLoadingHintRunnable implements Runnable {
    final TucaoWebViewClient client;

    ShowLoadingHintRunnable(final TucaoWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        ((android.widget.TextView) client.webView.progressBar.findViewById(R.id.tv_webview_hint)
        ).setText(R.string.txt_webview_loading_shifty);
    }
}
