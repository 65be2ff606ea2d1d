/*
 * Builds app-store request URLs on the API host, sends them through the shared CachedHttpClient
 * and delivers results to a ResponseListener. Every static method appends currentQueryString()
 * right after the path and then adds its parameters with "&". The singleton must therefore be
 * created first with getInstance(Context) to fill ApiBase's channel and version; until then
 * currentQueryString returns null. Most requests go through getJson with JsonCallbackHandler and a
 * true flag. Search and the my-apps POST use CallbackResponseHandler instead and receive the whole
 * body.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AppStoreApi extends ApiBase {
    /**
     * Filled lazily by loadMyApps, with spaces replaced by underscores. The lookup runs again on
     * each call while the value is empty or null.
     */
    private static String deviceId2;
    private static AppStoreApi instance;

    private AppStoreApi(Context context) {
        super(context);
    }

    /**
     * Double-checked lazy singleton that also fills ApiBase's statics. Only the Context from the
     * first call is used; later arguments are ignored.
     */
    public static AppStoreApi getInstance(Context context) {
        if (instance == null) {
            synchronized (AppStoreApi.class) {
                if (instance == null) {
                    instance = new AppStoreApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * Pages are 30 items wide and start at zero: page 0 gives "&start=0&num=30", page 2 gives
     * "&start=60&num=30".
     */
    public static void loadNewApps(int page, ResponseListener callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
            .append("/appstore/new1")
            .append(currentQueryString())
            .append("&start=")
            .append(page * 30)
            .append("&num=")
            .append(30);
        String url = sb.toString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(callback), true);
    }

    /**
     * Same paging as loadNewApps, against the hot-list path.
     */
    public static void loadHotApps(int page, ResponseListener callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
            .append("/appstore/hot1")
            .append(currentQueryString())
            .append("&start=")
            .append(page * 30)
            .append("&num=")
            .append(30);
        String url = sb.toString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(callback), true);
    }

    /**
     * The name is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the query. If
     * encoding throws, the raw name is sent. The listener gets the whole response body, without
     * "data" unwrapping.
     */
    public static void searchApps(String name, ResponseListener callback) {
        String searchContent = name;
        try {
            searchContent = URLEncoder.encode(name, "utf-8");
        } catch (Exception ignored) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/search1")
                .append(currentQueryString())
                .append("&name=")
                .append(searchContent);
        String url = sb.toString();
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(callback));
    }

    public static void loadHotKeywords(ResponseListener callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/key1")
                .append(currentQueryString());
        String url = sb.toString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(callback), true);
    }

    /**
     * Example: page 1 and type 5 append "&type=5&start=30&num=30" after the query string.
     */
    public static void loadAppsByType(int page, int type, ResponseListener callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/apptype1")
                .append(currentQueryString())
                .append("&type=")
                .append(type)
                .append("&start=")
                .append(page * 30)
                .append("&num=")
                .append(30);
        String url = sb.toString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(callback), true);
    }

    public static void loadCategories(ResponseListener callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/type1")
                .append(currentQueryString());
        String url = sb.toString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(callback), true);
    }

    /**
     * Unlike searchApps, the package name is appended without URL encoding.
     */
    public static void loadAppDetail(String name, ResponseListener callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/detail1")
                .append(currentQueryString())
                .append("&pkg=")
                .append(name);
        String url = sb.toString();
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(callback), true);
    }

    public static void loadMyApps(Context context, List<String> apps, ResponseListener callback) {
        // Starts from "Unknown". If getDeviceId returns null, the replace call throws; the catch
        // swallows it and leaves deviceId2 null, so the lookup is tried again next call.
        if (TextUtils.isEmpty(deviceId2)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId2 = "Unknown";
            if (tm != null) {
                try {
                    deviceId2 = tm.getDeviceId();
                    deviceId2 = deviceId2.replace(" ", "_");
                } catch (Exception e) {}
            }
        }
        // tvtype defaults to "Unknown". It takes the connected device's model only when that
        // device has an address, server info and a non-empty model. Spaces become underscores, so
        // "Model A" becomes "Model_A".
        String tvType = "Unknown";
        DeviceInfo device = UdpClient.getInstance().getCurrentDevice();
        if (device != null && device.address != null && device.serverInfo != null) {
            if (!TextUtils.isEmpty(device.serverInfo.model)) {
                tvType = device.serverInfo.model;
                tvType = tvType.replace(" ", "_");
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/my1")
                .append(currentQueryString());
        String url = sb.toString();
        // The package list goes out as one JSON array string in the "jsons" form field, for
        // example ["a.b","c.d"].
        String jsons = new Gson().toJson(apps);
        RequestParams params = new RequestParams();
        params.put("jsons", jsons);
        params.put("phoneid", deviceId2);
        params.put("tvtype", tvType);
        CachedHttpClient.getInstance().post(url, params, new CallbackResponseHandler(callback));
    }

    /**
     * Both values are encoded so the url can travel as a single query value. On an encoding
     * failure they are used as given.
     */
    public static void loadAppIcon(String name, String url, ResponseListener callback) {
        try {
            name = URLEncoder.encode(name, "utf-8");
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getApiHost())
                .append("/appstore/appicon")
                .append(currentQueryString())
                .append("&m=")
                .append(name)
                .append("&h=")
                .append(url);
        String apiUrl = sb.toString();
        CachedHttpClient.getInstance().getJson(apiUrl, null, new JsonCallbackHandler(callback), true);
    }
}
