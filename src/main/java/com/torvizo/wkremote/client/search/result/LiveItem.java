/*
 * Holds one live-channel entry, parsed from a JSON object or left blank.
 */
package com.torvizo.wkremote.client.search.result;

import org.json.JSONObject;

public final class LiveItem {
    public String source;
    public String liveId;
    public String name;
    public String icon;
    public String intent;

    public LiveItem() {

    }

    /**
     * A null object leaves every field null; otherwise an absent key yields an empty string
     * through optString.
     */
    public LiveItem(JSONObject object) {
        if (object != null) {
            source = object.optString("from");
            liveId = object.optString("wkid");
            name = object.optString("wkname");
            icon = object.optString("wkicon");
            intent = object.optString("intent");
        }
    }
}
