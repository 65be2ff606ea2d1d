/*
 * Handles the network reply that getJson sends on a cache miss. The body is decoded with the
 * handler's charset and parsed as a JSON object. Only a reply whose status field is 0 is written
 * to the DiskCache under the url and passed to the callback. A parse error, any other status or a
 * failed request reaches the callback's onFailure with a message.
 */
package com.torvizo.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Network reply of getJson: a JSON object with status 0 is written to the DiskCache under the url
 * and passed to the callback; any other reply or a failed request reaches onFailure.
 */
final class CachingJsonResponseHandler extends AsyncHttpResponseHandler {

    private final String url;
    private final JsonCallback callback;
    private final DiskCache cache;

    CachingJsonResponseHandler(String url, JsonCallback callback, DiskCache cache) {
        this.url = url;
        this.callback = callback;
        this.cache = cache;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject json;
        try {
            // Leading and trailing whitespace is trimmed before parsing, so a body padded with
            // blank lines still parses.
            String jsonStr = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
            json = new JSONObject(jsonStr.trim());
        } catch (Exception e) {
            HttpLog.warn("json parse error : %s", url);
            // With no callback, a bad reply is logged and dropped.
            if (callback != null) {
                callback.onFailure("Json parse error");
            }
            return;
        }
        // A missing status reads as -1, so only an explicit 0 counts as success and error replies
        // never enter the cache.
        if (json.optInt("status", -1) == 0) {
            // The raw bytes are cached rather than the parsed object, so a later read has to parse
            // them again.
            cache.write(url, responseBody);
            if (callback != null) {
                callback.onSuccess(json);
            }
        } else if (callback != null) {
            callback.onFailure(json.optString("error"));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (callback != null) {
            // A failure without a Throwable is reported as "unknown error".
            callback.onFailure(error != null ? error.getMessage() : "unknown error");
        }
    }
}
