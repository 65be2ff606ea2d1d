package com.torvizo.wkremote.client.ad;

import org.json.JSONObject;

/**
 * Link fields of a store, topic or search entry: linkType 1 marks an entry that links to a web page
 * at url instead of an app.
 */
public class AdInfo {
    public int linkType;
    public String url;

    public AdInfo(JSONObject json) {
        // A missing linkType reads as 0 and a missing url as an empty string.
        linkType = json.optInt("linkType");
        url = json.optString("url", "");
    }

    public AdInfo(String url) {
        this.url = url;
    }
}
