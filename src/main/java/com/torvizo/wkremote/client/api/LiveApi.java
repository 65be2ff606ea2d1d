/*
 * Requests live-TV channel and program data as JSON, passing the caller's JsonCallback straight to
 * CachedHttpClient instead of wrapping a ResponseListener. The singleton only carries the Context
 * for ApiBase.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.JsonCallback;

public class LiveApi extends ApiBase {

    private static LiveApi instance;

    private LiveApi(Context c) {
        super(c);
    }

    public static LiveApi getInstance(Context c) {
        if (instance == null) {
            synchronized (LiveApi.class) {
                if (instance == null) {
                    instance = new LiveApi(c);
                }
            }
        }
        return instance;
    }

    public static void loadChannelShow(JsonCallback callback) {
        String url = getApiHost() + "/zhibo/cshow" + currentQueryString();
        CachedHttpClient.getInstance().getJson(url, null, callback, true);
    }

    public static void loadLiveShow(String channelId, JsonCallback callback) {
        // channelId is appended as wkid without encoding. This request passes false as the last
        // getJson argument, while loadChannelShow passes true.
        String url = getApiHost() + "/zhibo/gshow" + currentQueryString() + "&wkid=" + channelId;
        CachedHttpClient.getInstance().getJson(url, null, callback, false);
    }
}
