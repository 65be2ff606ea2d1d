/*
 * Banner data holder: the JSON constructor defaults a missing icon, title or content to an empty
 * string, while the empty constructor leaves them null.
 */
package com.torvizo.wkremote.client.appstore;

import org.json.JSONObject;

public final class BannerInfo {
    public String icon;
    public String title;
    public String content;
    
    public BannerInfo() {
        
    }

    public BannerInfo(JSONObject json) {
        icon = json.optString("icon", "");
        title = json.optString("title", "");
        content = json.optString("content", "");
    }
}
