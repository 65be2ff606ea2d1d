/*
 * Issues the settings init request: a GET to the init URL carrying parameters from
 * buildRequestParams, with the JSON reply passed straight to the caller's JsonCallback.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.JsonCallback;

/**
 * 设置相关api
 */
public class SettingApi extends ApiBase {

    private static SettingApi instance;

    private SettingApi(Context c) {
        super(c);
    }

    public static SettingApi getInstance(Context c) {
        if (instance == null) {
            synchronized (SettingApi.class) {
                if (instance == null) {
                    instance = new SettingApi(c);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilt from the API host on every call rather than cached in a field.
     */
    private static String getInitUrl() {
        return getApiHost() + "/setting/init";
    }

    public static void init(JsonCallback callback) {
        getInitUrl();
        CachedHttpClient.getInstance().getJson(getInitUrl(), buildRequestParams(), callback, false);
    }
}
