/*
 * Fetches the keyword list as JSON. The host part of the URL is fixed once when the class loads,
 * and the current query string is added on each call.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.CachedHttpClient;

/**
 * 关键词api
 */
public final class KeywordApi extends ApiBase {

    private static final String keywordUrl = getApiHost() + "/wukonginput/kword";

    public KeywordApi(Context c) {
        super(c);
    }

    public static void loadKeywords(ResponseListener l) {

        String requestUrl = keywordUrl + currentQueryString();
        CachedHttpClient.getInstance().getJson(requestUrl, null, new JsonCallbackHandler(l), true);

    }

}
