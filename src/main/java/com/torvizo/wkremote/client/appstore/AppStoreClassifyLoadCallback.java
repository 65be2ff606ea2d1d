/*
 * Fills the classify fragment's item list from a JSON array response and then refreshes its
 * adapter. Each element becomes a ClassifyItem built from its name, type, icon, summary and
 * statistics fields. Object responses and failures are accepted and do nothing.
 */
package com.torvizo.wkremote.client.appstore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;

final class AppStoreClassifyLoadCallback implements ApiBase.ResponseListener {
    final ClassifyFragment fragment;

    AppStoreClassifyLoadCallback(ClassifyFragment classifyFragment) {
        this.fragment = classifyFragment;
    }

    @Override
    public final void onObject(JSONObject jSONObject) {
    }

    @Override
    public final void onArray(JSONArray jSONArray) {
        // A fresh list replaces the old one, so each response shows only its own entries and never
        // appends to earlier ones.
        this.fragment.classifyItems = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                ClassifyFragment.ClassifyItem classifyItem = new ClassifyFragment.ClassifyItem();
                classifyItem.title = jSONObject.getString("name");
                classifyItem.link = jSONObject.getString("type");
                classifyItem.imageUrl = jSONObject.getString("icon");
                // Summary is read with optString, so a missing summary gives an empty string
                // instead of dropping the entry as the other fields would.
                classifyItem.details = jSONObject.optString("summary");
                classifyItem.code = jSONObject.getString("statistics");
                this.fragment.classifyItems.add(classifyItem);
            } catch (JSONException e) {
                // entries with missing fields are skipped
            }
        }
        // The refresh runs once, after the whole loop.
        this.fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFailure(Throwable th) {
    }
}
