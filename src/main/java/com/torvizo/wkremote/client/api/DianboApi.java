/*
 * Wraps the video-on-demand endpoints. Each static method builds a URL from the API host, a path
 * and the shared query string, then issues either a JSON GET or a form POST through
 * CachedHttpClient. Structured arguments are serialized with Gson into a single "jsons" form
 * field. Replies reach the caller's ResponseListener through JsonCallbackHandler or
 * CallbackResponseHandler.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.video.VideoEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点播api
 */
public class DianboApi extends ApiBase {
    private static DianboApi instance;
    private Handler handler = new Handler();

    private DianboApi(Context c) {
        super(c);
    }

    /**
     * Double-checked lazy singleton; only the Context from the first call is stored.
     */
    public static DianboApi getInstance(Context c) {
        if (instance == null) {
            synchronized (DianboApi.class) {
                if (instance == null) {
                    instance = new DianboApi(c);
                }
            }
        }
        return instance;
    }

    /**
     * The path is placed raw between the host and the query string without encoding, so
     * "/dianbo/list" yields host + "/dianbo/list" + query.
     */
    public static void loadPath(String path, ResponseListener l) {

        String requestUrl;

        requestUrl = getApiHost() + path + currentQueryString();

        CachedHttpClient.getInstance().getJson(requestUrl, null, new JsonCallbackHandler(l), true);
    }

    public static void loadMain(String src, ResponseListener l) {

        // src is appended after the query string without encoding.
        String requestUrl = getApiHost() + "/dianbo/main1" + currentQueryString() + "&src=" + src;

        CachedHttpClient.getInstance().getJson(requestUrl, null, new JsonCallbackHandler(l), true);
    }

    public static void loadDetail(String vid, String starring, String type, String from, String srcPage, String wkVideoType, ResponseListener l) {

        // All six arguments become one JSON object, sent as the single form field "jsons" rather
        // than as separate parameters.
        Map<String, String> map = new HashMap<String, String>();
        map.put("vid", vid);
        map.put("starring", starring);
        map.put("type", type);
        map.put("from", from);
        map.put("srcpage", srcPage);
        map.put("wkvideotype", wkVideoType);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        RequestParams params = new RequestParams();
        params.put("jsons", json);
        String requestUrl = getApiHost() + "/dianbo/detail1" + currentQueryString();
        CachedHttpClient.getInstance().post(requestUrl, params, new CallbackResponseHandler(l));
    }

    public static void updateHistory(List<VideoHistoryModel> histories, ResponseListener l) {

        // The first pass creates one empty list per distinct videoFrom value, so the JSON groups
        // entries by source.
        Map<String, List<VideoEntry>> map = new HashMap<String, List<VideoEntry>>();
        for (VideoHistoryModel vhm : histories) {
            if (!map.containsKey(vhm.videoFrom)) {
                map.put(vhm.videoFrom, new ArrayList<VideoEntry>());
            }
        }

        // The second pass appends each history's vid and episode to the list for its source,
        // preserving input order. For example, sources "a", "b", "a" give {"a":[e1,e3],"b":[e2]}.
        for (VideoHistoryModel vhm : histories) {
            for (String key : map.keySet()) {
                if (vhm.videoFrom.equals(key)) {
                    VideoEntry entry = new VideoEntry();
                    entry.vid = vhm.videoVid;
                    entry.episode = vhm.episode;
                    map.get(key).add(entry);
                    break;
                }
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(map);

        RequestParams params = new RequestParams();
        params.put("jsons", json);

        String requestUrl = getApiHost() + "/dianbo/update1";
        CachedHttpClient.getInstance().post(requestUrl, params, new CallbackResponseHandler(l));
    }
}
