package com.torvizo.wkremote.client;

import android.content.Intent;

import com.torvizo.wkremote.client.Util.UrlHelper;
import com.torvizo.wkremote.client.tucao.WuKongWebView;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The offer shown for a box driven by its brand protocol: OK opens the help page of that protocol
 * (himedia, rongyao, chuangwei or konka).
 */
final class HelpPageCallback implements ConfirmDialog.ConfirmListener {
    final MainActivity2 activity;
    final String protocol;

    HelpPageCallback(MainActivity2 activity, String protocol) {
        this.activity = activity;
        this.protocol = protocol;
    }

    @Override
    public final void onOk() {
        Intent intent = new Intent(activity, WuKongWebView.class);
        // %s takes the app's version code. protocol is appended unescaped, so it must already be
        // safe in a URL.
        intent.putExtra("website", UrlHelper.formatWithVersionCode(activity,
                "http://static.remote-help.example/installhelp/helppage/index.html?os=android&v=%s&page=" + protocol));
        activity.startActivity(intent);
    }

    /**
     * Cancel just closes the dialog.
     */
    @Override
    public final void onCancel() {
    }
}
