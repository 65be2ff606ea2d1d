package com.torvizo.wkremote.client.search;

import android.text.TextUtils;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips of /search/tips (data: an array of words) for the main screen's hint panel. A reply that
 * comes when the box is empty again or holds the word just searched is dropped.
 */
final class MainResultListener implements ApiBase.ResponseListener {
    final GlobalSearchMainActivity activity;

    MainResultListener(GlobalSearchMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onObject(JSONObject json) {
    }

    @Override
    public final void onArray(JSONArray array) {
        String text = activity.searchEdit.getText().toString().trim();
        // A reply can arrive after the box was cleared or after the search ran. Showing hints then
        // would cover the history or the results.
        if (TextUtils.isEmpty(text) || text.equals(activity.lastKeyword)) {
            return;
        }
        activity.hintAdapter.setData(words(array));
        activity.showPanel(GlobalSearchMainActivity.PANEL_HINT);
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }

    /**
     * Items are turned to text in order by optString. SubResultListener uses this too.
     */
    static List<String> words(JSONArray array) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            words.add(array.optString(i));
        }
        return words;
    }
}
