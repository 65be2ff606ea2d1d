/*
 * Holds one app-store entry parsed from JSON: the AdInfo constructor reads its own fields first,
 * then icon, name, type and statistics are read, each defaulting to an empty string.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.ad.AdInfo;

import org.json.JSONObject;

public final class AppStoreAppInfo extends AdInfo {
    public String statistics;
    public String iconUrl;
    public String name;
    public String type;
    
    public AppStoreAppInfo(JSONObject json) {
        super(json);
        iconUrl = json.optString("icon", "");
        name = json.optString("name", "");
        type = json.optString("type", "");
        statistics = json.optString("statistics", "");
    }
}
