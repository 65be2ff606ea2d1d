/*
 * Loads the brand show listing and registers reminders through JSON GET requests whose replies go
 * to a ResponseListener. The singleton only holds the Context for ApiBase.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.CachedHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 名牌相关api
 */
public class MingpaiApi extends ApiBase {

    private static MingpaiApi instance;

    private MingpaiApi(Context c) {
        super(c);
    }

    public static MingpaiApi getInstance(Context c) {
        if (instance == null) {
            synchronized (MingpaiApi.class) {
                if (instance == null) {
                    instance = new MingpaiApi(c);
                }
            }
        }
        return instance;
    }

    public static void loadShow(ResponseListener l) {
        String url = getApiHost() + "/mingpai/show" + currentQueryString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(l), true);
    }

    /**
     * name and time are URL-encoded as UTF-8 because they go into the query string. If encoding
     * throws, the raw value is kept.
     */
    public static void remind(String name, String time, int status, ResponseListener l) {
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            time = URLEncoder.encode(time, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        StringBuilder sbUrl = new StringBuilder(getApiHost());
        sbUrl.append("/mingpai/remind").append(currentQueryString());
        // name is sent as h, time as m and status as the integer tv; for example, the name "A B"
        // arrives as h=A+B.
        sbUrl.append("&h=").append(name).append("&m=").append(time).append("&tv=").append(status);
        CachedHttpClient.getInstance().getJson(sbUrl.toString(), null, new JsonCallbackHandler(l), true);
    }

}
