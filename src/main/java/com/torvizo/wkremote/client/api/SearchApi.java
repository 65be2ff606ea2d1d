/*
 * Builds requests to the remote search API and hands their responses to a ResponseListener. Global
 * search sends the search key, current video source and type in the URL, and posts a JSON body
 * listing the video and live channel keys from RemoteConfig. Recommendations and search tips are
 * plain GET requests through CachedHttpClient. All three start from getApiHost() plus
 * currentQueryString().
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.api.RemoteConfig.ChannelOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索相关api
 */
public class SearchApi extends ApiBase {

    /**
     * Lazily created shared instance; the search methods themselves are static and never read it.
     */
    private static SearchApi instance;

    private SearchApi(Context c) {
        super(c);
    }

    public static SearchApi getInstance(Context c) {
        if (instance == null) {
            synchronized (SearchApi.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new SearchApi(c);
                }
            }
        }
        return instance;
    }

    public static void globalSearch(String key, String type, ResponseListener l) {
        String src = RemoteConfig.getInstance().getVideoChannelName();
        String encodedKey;
        String encodedType;
        String encodedSrc;
        try {
            encodedKey = URLEncoder.encode(key, "utf-8");
            encodedType = URLEncoder.encode(type, "utf-8");
            encodedSrc = URLEncoder.encode(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the method returns without a request, so the listener is
            // never called.
            return;
        }

        // An empty key sends nothing and gives no callback.
        if (!TextUtils.isEmpty(encodedKey)) {
            Map<String, List<String>> postMap = new HashMap<String, List<String>>();

            List<ChannelOption> videoList = RemoteConfig.getInstance().getVideoChannels();
            List<String> srcVideoList = new ArrayList<String>();
            // The current source comes first, followed by every other channel key with duplicates
            // skipped. For example, source "a" with channels [b, a] gives ["a", "b"]. An empty or
            // unknown source, or no channels, leaves the list empty.
            if (!RemoteConfig.isEmptyOrUnknown(encodedSrc) && !videoList.isEmpty()) {
                srcVideoList.add(encodedSrc);
                for (ChannelOption channelOption : videoList) {
                    if (!srcVideoList.contains(channelOption.key)) {
                        srcVideoList.add(channelOption.key);
                    }
                }
            }
            // An empty list is left out, so the body can be just "{}".
            if (!srcVideoList.isEmpty()) {
                postMap.put("srcs", srcVideoList);
            }

            String liveSrc = RemoteConfig.getInstance().getLiveChannelName();
            List<ChannelOption> liveList = RemoteConfig.getInstance().getLiveChannels();
            List<String> srcLiveList = new ArrayList<String>();
            if (!RemoteConfig.isEmptyOrUnknown(liveSrc) && !liveList.isEmpty()) {
                srcLiveList.add(liveSrc);
                for (ChannelOption channelOption : liveList) {
                    if (!srcLiveList.contains(channelOption.key)) {
                        srcLiveList.add(channelOption.key);
                    }
                }
            }
            if (!srcLiveList.isEmpty()) {
                postMap.put("lives", srcLiveList);
            }
            // Gives JSON such as {"srcs":[...],"lives":[...]}. HashMap does not fix the key order.
            String postParams = new Gson().toJson(postMap);

            StringBuilder sbUrl = new StringBuilder(getApiHost());
            sbUrl.append("/search/m1").append(currentQueryString());
            // The appended parameters start with "&", so they extend the query string already
            // added above.
            sbUrl.append("&n=").append(encodedKey).append("&src=").append(encodedSrc).append("&type=").append(encodedType);
            RequestParams params = new RequestParams();
            params.put("jsons", postParams);
            CachedHttpClient.getInstance().post(sbUrl.toString(), params, new CallbackResponseHandler(l));
        }
    }

    public static void loadRecommend(ResponseListener l) {
        String src = RemoteConfig.getInstance().getVideoChannelName();
        String url = getApiHost() + "/search/tuijian1" + currentQueryString() + "&src=" + src;
        // Unlike globalSearch, this needs no key or encoding step and always sends a request.
        CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(l), true);
    }

    public static void loadTips(String key, String type, ResponseListener l) {
        String encodedKey;
        String encodedType;
        try {
            encodedKey = URLEncoder.encode(key, "utf-8");
            encodedType = URLEncoder.encode(type, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // As in globalSearch, an empty key means no request and no callback.
        if (!TextUtils.isEmpty(encodedKey)) {
            String url = getApiHost() + "/search/tips" + currentQueryString() + "&key=" + encodedKey + "&type=" + encodedType;
            CachedHttpClient.getInstance().getJson(url, null, new JsonCallbackHandler(l), true);
        }
    }
}
