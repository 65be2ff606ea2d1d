/*
 * Reads icon entries from a JSON object response and hands them to the fragment. Each object in
 * the "subitem" array becomes an IconEntry with its appName and icon URL, and the grid is redrawn
 * if any were found. Array responses and failures are ignored.
 */
package com.torvizo.wkremote.client.AppManager;

import java.util.ArrayList;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONObject;

final class SubItemsCallback implements ApiBase.ResponseListener {
    final AppLauncherFragment fragment;

    SubItemsCallback(AppLauncherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onArray(JSONArray jSONArray) {
    }

    @Override
    public final void onObject(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("subitem");
        if (optJSONArray != null) {
            // The fragment's list is replaced, not appended to, whenever the array is present. An
            // empty array therefore clears earlier entries without refreshing the grid.
            fragment.iconEntries = new ArrayList<AppLauncherFragment.IconEntry>();
            for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
                // Elements that are not objects are skipped; missing keys get optString's default.
                if (optJSONObject != null) {
                    AppLauncherFragment appLauncherFragment = fragment;
                    AppLauncherFragment.IconEntry entry = fragment.new IconEntry();
                    entry.packageName = optJSONObject.optString("appName");
                    entry.iconUrl = optJSONObject.optString("icon");
                    appLauncherFragment.iconEntries.add(entry);
                }
            }
            if (!fragment.iconEntries.isEmpty()) {
                fragment.refreshGrid();
            }
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
