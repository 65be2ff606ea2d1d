package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.CachedHttpClient;

/**
 * 盒子相关api
 */
public final class BoxApi extends ApiBase {

    private static BoxApi instance;

    private BoxApi(Context c) {
        super(c);
    }

    public static BoxApi getInstance(Context c) {
        if (instance == null) {
            synchronized (DianboApi.class) {
                if (instance == null) {
                    instance = new BoxApi(c);
                }
            }
        }
        return instance;
    }

    public static void loadAppTypes(ResponseListener l) {

        String url = getApiHost() + "/box/apptype" + currentQueryString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(l), true);

    }
}
