/*
 * Sends a caller-supplied info string to the report endpoint as a GET. The singleton must first be
 * built with a Context so the query string is available. The caller's handler receives the raw
 * response.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.http.CachedHttpClient;

public class ReportApi extends ApiBase {
    private static ReportApi instance;

    private ReportApi(Context context) {
        super(context);
    }

    public static ReportApi getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportApi.class) {
                if (instance == null) {
                    instance = new ReportApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * Uri.encode's second argument lists characters to leave unescaped, not a charset. All of
     * these are unreserved anyway, so the result is ordinary UTF-8 percent-encoding.
     */
    public static void reportUserInfo(String info, AsyncHttpResponseHandler handler) {
        try {
            info = Uri.encode(info, "UTF-8");
        } catch (Exception e) {}
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/report/cxinfo")
                .append(currentQueryString())
                .append("&qq=")
                .append(info);
        String url = sb.toString();
        CachedHttpClient.getInstance().get(url, null, handler);
    }
}
