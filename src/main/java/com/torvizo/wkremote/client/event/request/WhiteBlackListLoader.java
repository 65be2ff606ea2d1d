package com.torvizo.wkremote.client.event.request;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torvizo.channel.ChannelUtil;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.JsonCallback;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the launcher's white list from the cloud and posts it as a WhiteBlackList. The path is not
 * known from the app; this one is named beside the launcher's other cloud call (/appstore/mytvtj)
 * and takes the same query. A failed load posts nothing.
 */
public final class WhiteBlackListLoader {

    public static void load(Context context) {
        RequestParams requestParams = new RequestParams();
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // If the version cannot be read, the load still goes out with v=-1.
            versionCode = -1;
        }
        requestParams.put("v", versionCode);
        requestParams.put("c", ChannelUtil.getChannel(context));
        requestParams.put("dev", "android");
        // The query is the app version, the channel and the fixed dev=android.
        CachedHttpClient.getInstance().getJson(ApiBase.getApiHost() + "/appstore/whitelist", requestParams, new WhiteListCallback(), true);
    }

    /**
     * Package names in display order.
     */
    public static final class WhiteBlackList {
        /**
         * Never null; an empty list until filled.
         */
        public List<String> whiteList = new ArrayList<>();
    }

    private static final class WhiteListCallback extends JsonCallback {

        @Override
        public void onFailure(String error) {
        }

        @Override
        public void onSuccess(JSONObject response) {
            JSONObject data = response.optJSONObject("data");
            // A missing "data" or "whitelist" posts nothing. An empty array still posts an empty
            // list.
            JSONArray packages = data == null ? null : data.optJSONArray("whitelist");
            if (packages == null) return;
            WhiteBlackList list = new WhiteBlackList();
            for (int i = 0; i < packages.length(); i++) {
                // Entries keep the server's order, which is the display order.
                list.whiteList.add(packages.optString(i));
            }
            // This may run off the main thread; EventBus moves delivery to the main thread.
            EventBus.getInstance().post(list);
        }
    }
}
