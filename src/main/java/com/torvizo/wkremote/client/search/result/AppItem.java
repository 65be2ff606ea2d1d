/*
 * Holds one app entry from a search response, built from a JSON object. The base AdInfo
 * constructor reads the object first, and then each field is copied from its own key.
 */
package com.torvizo.wkremote.client.search.result;

import android.support.annotation.NonNull;

import com.torvizo.wkremote.client.ad.AdInfo;

import org.json.JSONObject;

public final class AppItem extends AdInfo {
    // app名称
    public String title;
    public String packageName;
    // icon
    public String icon;
    // 下载链接
    public String downloadUrl;
    // app版本
    public String version;
    // app大小
    public String size;
    // app简介
    public String summary;

    /**
     * A key missing from the object becomes an empty string through optString, not null.
     */
    public AppItem(@NonNull JSONObject object) {
        super(object);
        title = object.optString("apptitle");
        packageName = object.optString("baoming");
        icon = object.optString("appico");
        downloadUrl = object.optString("downurl");
        version = object.optString("appver");
        size = object.optString("appsize");
        summary = object.optString("summary");
    }
}
