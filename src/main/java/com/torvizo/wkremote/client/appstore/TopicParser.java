package com.torvizo.wkremote.client.appstore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page of the store lists: the apps under "subitems" and the optional topic under "topic".
 */
final class TopicParser {

    /**
     * Never null; the list is later appended to.
     */
    static List<AppStoreItem> parseItems(JSONObject data) {
        List<AppStoreItem> items = new ArrayList<AppStoreItem>();
        JSONArray array = data.optJSONArray("subitems");
        // A missing "subitems" gives an empty list. The classify page reads that as the end of
        // paging.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An entry that is not an object reaches AppStoreItem as null.
            items.add(new AppStoreItem(array.optJSONObject(i)));
        }
        return items;
    }

    static AppStoreAppInfo parseTopic(JSONObject data) {
        JSONObject topic = data.optJSONObject("topic");
        // Null when the page has no topic.
        return topic == null ? null : new AppStoreAppInfo(topic);
    }
}
