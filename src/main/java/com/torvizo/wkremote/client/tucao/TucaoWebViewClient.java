package com.torvizo.wkremote.client.tucao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes page navigation, hands non-web schemes and other hosts' pages to other apps and toggles
 * the error, page and progress views of the owning WuKongWebView.
 */
final class TucaoWebViewClient extends WebViewClient {

    final WuKongWebView webView;

    TucaoWebViewClient(final WuKongWebView activity) {
        this.webView = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells the WebView that this client handled the URL itself.
        boolean overrided = true;
        // Any scheme starting with "http" passes, so the "https" test never adds a match. Only
        // pages on the host of the page this screen opened stay here, where they reach the
        // WKinterface bridge.
        String home = Uri.parse(webView.getIntent().getStringExtra("website")).getHost();
        if ((url.startsWith("http") || url.startsWith("https")) && TextUtils.equals(Uri.parse(url).getHost(), home)) {
            view.loadUrl(url);
        } else {
            // Non-web schemes and pages of other hosts are handed over to whichever app can open them
            // Stop the load so the WebView does not try to open the unloadable page.
            view.stopLoading();

            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the choice of target to intent
                // resolution on ACTION_VIEW and BROWSABLE.
                intent.setComponent(null);
                intent.setSelector(null);
                // Errors such as no app handling the scheme are swallowed, so the user stays on
                // the current page.
                webView.startActivity(intent);
            } catch (Exception e) {
            }
        }
        return overrided;
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.hasError = false;
        // Each new page hides the error and the page until onPageFinished decides which one to
        // show.
        webView.errorView.setVisibility(View.GONE);
        webView.webView.setVisibility(View.INVISIBLE);
        webView.progressBar.setVisibility(View.VISIBLE);

        // Change the loading hint if the page is still loading after 5 seconds
        new android.os.Handler().postDelayed(new ShowLoadingHintRunnable(this), 5000L);
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // The hasError flag is read here, so it must be set before the page finishes loading.
        if (webView.hasError) {
            webView.errorView.setVisibility(View.VISIBLE);
            webView.webView.setVisibility(View.GONE);
            webView.progressBar.setVisibility(View.GONE);
        } else {
            webView.errorView.setVisibility(View.GONE);
            webView.webView.setVisibility(View.VISIBLE);
            webView.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
                                      String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only reports the failure; onPageFinished then picks the error view if hasError is set.
        WuKongWebView.showLoadError(webView);
    }
}
