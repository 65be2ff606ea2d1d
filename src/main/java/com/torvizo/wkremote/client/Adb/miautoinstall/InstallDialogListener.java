/*
 * Reacts to the install dialog. A submit uploads the bundled server.apk asset to the box, a
 * missing link ends the install with RESULT_OK, and cancel closes the activity.
 * InstallResponseHandler handles the upload reply.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.res.AssetManager;
import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.torvizo.wkremote.client.widget.XiaomiInstallDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

final class InstallDialogListener implements XiaomiInstallDialog.InstallDialogListener {
    final MiAutoInstallActivity.ActivityMessageHandler handler;
    final MiAutoInstallActivity activity;

    InstallDialogListener(MiAutoInstallActivity.ActivityMessageHandler handler, MiAutoInstallActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void onLinkNotFound() {
        activity.finishInstall();
    }

    /**
     * upload server.apk
     *
     * @param apkUrl the text entered in the dialog, appended to the upload address
     */

    @Override
    public final void onSubmit(String apkUrl) {
        // Created once and kept in HttpClientHolder, so later submits reuse its ten-thread pool.
        if (HttpClientHolder.httpClient == null) {
            (HttpClientHolder.httpClient = new com.loopj.android.http.AsyncHttpClient()).setThreadPool(Executors.newFixedThreadPool(10));
            HttpClientHolder.httpClient.setTimeout(0);
        }
        com.loopj.android.http.AsyncHttpClient client = HttpClientHolder.httpClient;
        try {
            // Percent-encodes the entered text for the URL path; if encoding throws, the raw text
            // is used.
            apkUrl = Uri.encode(apkUrl, "UTF-8");
        } catch (Exception e) {
        }
        String url = String.format("http://%s:6095/%s", activity.ip, apkUrl);
        try {
            // The asset is streamed and sent as multipart field "file" with the name server.apk.
            // If the asset can't be opened, the install ends instead of waiting for a reply.
            InputStream is = activity.getAssets().open("server.apk", AssetManager.ACCESS_STREAMING);
            RequestParams params = new RequestParams();
            params.put("file", is, "server.apk");
            client.post(url, params, new InstallResponseHandler(activity));
        } catch (IOException e) {
            e.printStackTrace();
            activity.finishInstall();
        }
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }
}
