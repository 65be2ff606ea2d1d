/*
 * Builds request URLs for box endpoints from the API host, the path and the shared query string,
 * then hands them to the shared CachedHttpClient, which passes each reply to the caller's
 * ResponseListener through a wrapping handler. The singleton only carries a Context for ApiBase;
 * both request methods are static and do not use it.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.CachedHttpClient;

import java.net.URLEncoder;

/**
 * 盒子相关api
 */
public final class BoxApi extends ApiBase {

    private static BoxApi instance;

    private BoxApi(Context c) {
        super(c);
    }

    /**
     * Lazily creates one instance with double-checked locking; the Context from the first call is
     * kept, and arguments on later calls are not used.
     */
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

    /**
     * The control protocol the cloud knows for a box model and host name; the reply is the whole
     * body {"status":"0","data":{"protocol":"ali"|...|"unknown"}}.
     */
    public static void loadProtocol(String model, String hostName, ResponseListener l) {
        // Model and host name go into the query string, so they are URL-encoded as UTF-8; if
        // encoding throws, the raw values are appended unchanged.
        try {
            model = URLEncoder.encode(model, "utf-8");
            hostName = URLEncoder.encode(hostName, "utf-8");
        } catch (Exception ignored) {
        }
        String url = getApiHost() + "/box/protocol" + currentQueryString() + "&m=" + model + "&h=" + hostName;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(l));
    }
}
