/*
 * Wraps a single AsyncHttpClient together with a DiskCache keyed by URL; every request method runs
 * checkInitialized first, so init must be called before any request. getWithCache serves indexed
 * URLs by running CacheFetchTask on the client's thread pool and otherwise goes to the network.
 * getJson, on a miss or with the cache off, runs CacheReadTask. That task first delivers any
 * stored JSON whose status is 0, then still requests the network, sending the cached hash or "0".
 */
package com.torvizo.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CachedHttpClient {

    private static CachedHttpClient instance;

    /**
     * Creates the shared instance lazily, rechecking under the class lock so that concurrent first
     * calls build only one.
     */
    public static CachedHttpClient getInstance() {
        if (instance == null) {
            synchronized (CachedHttpClient.class) {
                if (instance == null) {
                    instance = new CachedHttpClient();
                }
            }
        }
        return instance;
    }

    protected CachedHttpClient() {
    }

    public AsyncHttpClient asyncClient;

    public DiskCache cache;

    /**
     * Delegates to initialize; both methods are synchronized on this instance, so a repeated call
     * only logs a warning and keeps the first cache.
     */
    public final synchronized void init(DiskCache diskCache) {
        initialize(diskCache);
    }

    private synchronized void initialize(DiskCache diskCache) {
        if (diskCache == null) {
            throw new IllegalArgumentException("WKHttpClient can not be initialized with null parameters");
        }
        if (asyncClient == null) {
            // The client uses HTTP port 80 and HTTPS port 443, and the cache is stored only on
            // this first initialization.
            asyncClient = new AsyncHttpClient(true, 80, 443);
            asyncClient.setUserAgent("WKAsyncHttpClient");
            cache = diskCache;
        } else {
            HttpLog.warn("Try to initialize WKHttpClient which had already been initialized before.");
        }
    }

    public final void checkInitialized() {
        if (asyncClient == null) {
            throw new IllegalStateException("WKHttpClient must be initialized before using");
        }
    }

    /**
     * With useCache true and an indexed URL, JsonResponseHandler parses the cached bytes and no
     * network request is made. In every other case CacheReadTask runs, which may still answer from
     * the file on disk even when the in-memory index lacks the URL.
     */
    public final void getJson(String url, RequestParams params, JsonCallback jsonCallback, boolean useCache) {

        checkInitialized();

        if (useCache) {
            if (cache.isIndexed(url)) {
                HttpLog.info("cache hit in request " + url);
                asyncClient.getThreadPool().submit(new CacheFetchTask(url, new JsonResponseHandler(jsonCallback), cache));
            } else {
                new CacheReadTask(url, params, jsonCallback).execute();
            }
        } else {
            new CacheReadTask(url, params, jsonCallback).execute();
        }


    }

    /**
     * A plain network GET that neither reads nor writes the cache.
     */
    public final void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getWithCache(url, params, responseHandler, false);
    }

    /**
     * On a cache miss the response goes through CachingResponseHandler with the url and cache, so
     * the result can be stored for later hits.
     */
    public final void getWithCache(final String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean useCache) {
        checkInitialized();
        if (useCache) {
            if (cache.isIndexed(url)) {
                HttpLog.info("cache hit : " + url);
                asyncClient.getThreadPool().submit(new CacheFetchTask(url, responseHandler, cache));
            } else {
                HttpLog.info("cache miss : " + url);
                asyncClient.get(url, params, new CachingResponseHandler(url, responseHandler, cache));
            }
        } else {
            HttpLog.info("use normal get");
            asyncClient.get(url, params, responseHandler);
        }
    }

    public final void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        checkInitialized();
        asyncClient.post(url, params, responseHandler);
    }

    public final void upload(Context ctx, String url, HttpEntity entity, String cType, ResponseHandlerInterface responseHandler) {
        checkInitialized();
        asyncClient.post(ctx, url, entity, cType, responseHandler);
    }

    /**
     * Feeds cached bytes to a response handler: a start message, then success with status 200, or
     * failure with status 404 when read returns null, then finish.
     */
    private static final class CacheFetchTask implements Runnable {

        private String url;
        private AsyncHttpResponseHandler responseHandler;
        private DiskCache cache;

        public CacheFetchTask(String url, AsyncHttpResponseHandler responseHandler, DiskCache cache) {
            this.url = url;
            this.responseHandler = responseHandler;
            this.cache = cache;
        }

        @Override
        public final void run() {
            HttpLog.info("fetch cache begins :" + url);
            // Without a handler or a cache nothing is sent, not even start or finish.
            if (responseHandler == null || cache == null) {
                return;
            }
            responseHandler.sendStartMessage();

            byte[] data = cache.read(url);
            if (data != null) {
                HttpLog.info("fetch cache success :" + url);
                responseHandler.sendSuccessMessage(200, new Header[]{}, data);
            } else {
                responseHandler.sendFailureMessage(404, new Header[]{}, new byte[]{},
                        new Throwable("error! hit disk cache but read file fail"));
            }

            responseHandler.sendFinishMessage();
        }
    }

    /**
     * Reads the cached JSON for url in doInBackground, off the main thread. onPostExecute then may
     * report that JSON and in every case starts the network request. A null params is replaced
     * with an empty RequestParams so the hash can be added.
     */
    private final class CacheReadTask extends AsyncTask<Void, Integer, JSONObject> {

        private final JsonCallback callback;
        private final String url;
        private final RequestParams params;

        public CacheReadTask(String url, RequestParams params, JsonCallback callback) {
            this.callback = callback;
            this.url = url;
            this.params = params == null ? new RequestParams() : params;
        }

        /**
         * Returns null unless the key is non-empty, the cache and its file exist, and the file
         * decodes as UTF-8 text whose trimmed form starts with { or [ and parses to a JSON object;
         * a top-level array or any parse exception also gives null.
         */
        private JSONObject readCache() {
            JSONObject obj = null;
            String key = url;
            if (!TextUtils.isEmpty(key) && cache != null && cache.exists2(key)) {
                byte[] data = cache.readFile(key);
                if (data != null) {
                    try {
                        String jsonStr = TextHttpResponseHandler.getResponseString(data, "UTF-8");
                        if (jsonStr != null) {
                            jsonStr = jsonStr.trim();
                            // strip a leading byte order mark
                            if (jsonStr.startsWith("\ufeff")) {
                                jsonStr = jsonStr.substring(1);
                            }
                            if (jsonStr.startsWith("{") || jsonStr.startsWith("[")) {
                                Object json = new JSONTokener(jsonStr).nextValue();
                                if (json instanceof JSONObject) {
                                    obj = (JSONObject) json;
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
            return obj;
        }

        @Override
        protected final JSONObject doInBackground(Void... params) {
            return readCache();
        }

        @Override
        protected final void onPostExecute(JSONObject json) {
            // The hash defaults to "0"; only a cached object with status 0 supplies its own hash
            // and gets an early onSuccess before the network reply. For example, a cached
            // {"status":0,"hash":"ab"} is passed to onSuccess, and url is then requested with
            // hash=ab.
            String hash = "0";
            if (json != null) {
                int status = json.optInt("status", -1);
                if (status == 0) {
                    hash = json.optString("hash", "0");
                    HttpLog.info("local cache exists, onSuccess : %s", url);
                    callback.onSuccess(json);
                }
            }
            params.put("hash", hash);
            HttpLog.info("request network : %s", url + params.toString());
            asyncClient.get(url, params, new CachingJsonResponseHandler(url, callback, cache));
        }
    }

    /**
     * Adapts JsonHttpResponseHandler to JsonCallback by passing a JSON object success straight on.
     * A failure with an object sends its error field, a raw text failure sends the response text,
     * and a failure with no object or with an array sends "unknown error".
     */
    private static final class JsonResponseHandler extends JsonHttpResponseHandler {

        JsonCallback callback;

        public JsonResponseHandler(JsonCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
            if (callback != null) {
                callback.onSuccess(responseJson);
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject obj) {
            if (callback != null) {
                if (obj == null) {
                    callback.onFailure("unknown error");
                } else {
                    callback.onFailure(obj.optString("error"));
                }
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            if (callback != null) {
                callback.onFailure("unknown error");
            }
        }

        @Override
        public final void onFailure(int errCode, Header[] headers, String response, Throwable error) {
            if (callback != null) {
                callback.onFailure(response);
            }
        }
    }
}
