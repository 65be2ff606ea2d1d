/*
 * Holds the one AsyncHttpClient shared by all upload submits; InstallDialogListener creates it on
 * first use.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

public final class HttpClientHolder {
    static com.loopj.android.http.AsyncHttpClient httpClient;
}
