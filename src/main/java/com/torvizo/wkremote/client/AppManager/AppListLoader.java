/*
 * Fetches a recommended app list from the API host and publishes the parsed result on the event
 * bus. loadAppList sends the version code, channel and platform with the request. The callback
 * turns each entry of data.subitems into an AppItem and collects them, with the reply's status and
 * hash, in an AppListResponse that it posts. Failures are dropped, so subscribers hear nothing
 * when the request fails.
 */
package com.torvizo.wkremote.client.AppManager;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torvizo.channel.ChannelUtil;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.JsonCallback;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppListLoader {
    public static void loadAppList(Context context) {
        String str;
        int i;
        // Without a context the request still goes out, with channel "unknown" and version -1.
        // Version -1 is also sent when the package lookup throws.
        if (context != null) {
            str = ChannelUtil.getChannel(context);
            try {
                i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception unused) {
                i = -1;
            }
        } else {
            str = "unknown";
            i = -1;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("v", i);
        requestParams.put("c", str);
        requestParams.put("dev", "android");
        CachedHttpClient.getInstance().getJson(ApiBase.getApiHost() + "/appstore/mytvtj", requestParams, new AppListCallback(), true);
    }

    private static final class AppListCallback extends JsonCallback {
        public AppListCallback() {
        }

        @Override
        public final void onFailure(String str) {
        }

        @Override
        public final void onSuccess(JSONObject jsonObject) {
            if (jsonObject != null) {
                AppListResponse appListResponse = new AppListResponse();
                appListResponse.status = jsonObject.optString("status");
                appListResponse.hash = jsonObject.optString("hash");
                // opt returns null for a missing key, so a reply without data still posts a
                // response with an empty item list.
                JSONObject jSONObject = (JSONObject) jsonObject.opt("data");
                if (jSONObject != null) {
                    JSONArray jSONArray = (JSONArray) jSONObject.opt("subitems");
                    // Each entry is parsed in its own try, so an entry missing one of the keys is
                    // logged and skipped while the rest are kept.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        try {
                            AppLauncherFragment.AppItem appItem = new AppLauncherFragment.AppItem();
                            JSONObject jSONObject2 = (JSONObject) jSONArray.get(i);
                            appItem.packageName = (String) jSONObject2.get("baoming");
                            appItem.packageName = (String) jSONObject2.get("baoming");
                            appItem.title = (String) jSONObject2.get("apptitle");
                            appItem.fallbackIconUrl = (String) jSONObject2.get("appico");
                            // The download URL is kept in the category field.
                            appItem.category = (String) jSONObject2.get("downurl");
                            appListResponse.items.add(appItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This is posted even when no items were parsed. status and hash come from
                // optString, which yields a default rather than null when absent.
                EventBus.getInstance().post(appListResponse);
            }
        }
    }
}
